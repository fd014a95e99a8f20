/* Billing stand-in screen for Ping++ (see Pingpp): returns the payment result and closes. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra("charge");
        Intent result = new Intent();
        if (charge == null || charge.isEmpty()) {
            result.putExtra("pay_result", "invalid");
            result.putExtra("error_msg", "no charge");
        } else if (Pingpp.isPaid()) {
            result.putExtra("pay_result", "success");
        } else {
            result.putExtra("pay_result", "fail");
            result.putExtra("error_msg", "unpaid");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
