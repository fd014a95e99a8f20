/*
 * Starts the analytics SDK with this build's channel name and reports activity pause and resume to
 * it, but only when isDebugMode is false. Call initialize before the pause and resume reports.
 */
package com.talmeno.run.data.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.talmeno.run.util.RChannelUtil;

public class Analytics {

    public static void initialize(Context context) {
        // The channel passed here is the nameStat of the current RChannelUtil channel, and the
        // scenario is the SDK's normal type.
        MobclickAgent.UMAnalyticsConfig info = new MobclickAgent.UMAnalyticsConfig(context,
                "",
                getChannelName(),
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(info);
        // Turns off the SDK's own capture of uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    public static void onActivityPause(Activity activity) {
        // isDebugMode returns false as shown, so every pause is forwarded.
        if (!isDebugMode()) {
            MobclickAgent.onPause(activity);
        }
    }

    public static void onActivityResume(Activity activity) {
        if (!isDebugMode()) {
            MobclickAgent.onResume(activity);
        }
    }

    private static boolean isDebugMode() {
        return false;
    }

    private static String getChannelName() {
        return RChannelUtil.getChannel().nameStat;
    }
}
