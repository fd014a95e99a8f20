package com.talmeno.run.data.analytics;

import android.app.Activity;
import android.content.Context;

import com.e.a.b_2;
import com.talmeno.run.util.RChannelUtil;

public class Analytics {

    public static void initialize(Context context) {
        b_2.b_3 info = new b_2.b_3(context,
                "",
                getChannelName(),
                b_2.a_2.E_UM_NORMAL);
        b_2.a(info);
        b_2.a(false);
    }

    public static void onActivityPause(Activity activity) {
        if (!isDebugMode()) {
            b_2.a(activity);
        }
    }

    public static void onActivityResume(Activity activity) {
        if (!isDebugMode()) {
            b_2.b(activity);
        }
    }

    private static boolean isDebugMode() {
        return false;
    }

    private static String getChannelName() {
        return RChannelUtil.getChannel().nameStat;
    }
}
