/*
 * Sets up Tencent Bugly crash reporting with a strategy that tags reports with channel, app
 * version and package name, then starts Bugly with APP_ID.
 */
package com.talmeno.run.util;

import android.content.Context;

import com.quavitia.common.util.SystemUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

public class RBuglyHelper {

    /** 腾讯Bugly */
    private static final String APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Returns a fixed channel name; the channel resolved by RChannelUtil is not used here.
     */
    private static String getChannelName() {
        return "official";
    }

    public static void init(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(getChannelName());
        strategy.setAppVersion(SystemUtils.getAppVersionName());
        strategy.setAppPackageName(context.getPackageName());

        Bugly.init(context, APP_ID, false, strategy);
    }
}
