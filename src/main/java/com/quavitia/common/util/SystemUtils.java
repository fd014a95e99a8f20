/*
 * Small system queries that read the application context from AppConfig: whether the network is
 * usable, and the app's version name.
 */
package com.quavitia.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavitia.common.AppConfig;

public class SystemUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // True only when there is an active network, background data is allowed, and that network
        // is available and connected; with no active network the result is false.
        return networkInfo != null
                && cm.getBackgroundDataSetting()
                && networkInfo.isAvailable()
                && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static String getAppVersionName() {
        PackageManager pManager = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pManager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "unknown" is returned when the package lookup fails.
        return packageInfo == null ? "unknown" : packageInfo.versionName;
    }

    private static Context getContext() {
        return AppConfig.getContext();
    }
}
