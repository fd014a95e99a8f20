/*
 * Billing stand-in for the Ping++ SDK, which no registry serves. createPayment opens PaymentActivity
 * for a result; it answers the calling activity unpaid ("fail") unless a test's own call to
 * setPaidForTest made it answer "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x3ea;

    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    static boolean isPaid() {
        return paid;
    }

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
