/*
 * Sets up the push SDK once the storage and phone state permissions are settled, and binds or
 * unbinds the logged-in user's id as a push alias. initPush either initializes the SDK right away
 * or asks for permissions. onRequestPermissionsResult then completes initialization when the
 * answer comes back with request code 0, the same code that requestPermissions uses.
 */
package com.talmeno.run.data.push;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.talmeno.run.RApp;
import com.talmeno.run.data.session.UserSession;
import com.igexin.sdk.PushManager;
import com.quavitia.common.util.LogUtils;

public class PushHelper {

    public static void bindUserAlias() {
        if (UserSession.getInstance().isLoggedIn()) {
            // The alias is the session's user id, so pushes can be sent to that user.
            PushManager.getInstance().bindAlias(RApp.getInstance(), UserSession.getInstance().getUserId());
        }
    }

    public static void initPush(Activity activity) {
        // Reads the grant state through PackageManager, which works on every API level.
        int hasWriteStoragePermission = activity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
        boolean hasPermission = hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED;

        int hasReadPhoneStatePermission = activity.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName());
        boolean readPhoneStatePermission = (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED);

        // Asks for permission if storage is missing on API 23 or later, or if phone state is
        // missing on any version. For example, API 22 with both granted initializes at once, and
        // API 21 without phone state asks first.
        if ((Build.VERSION.SDK_INT >= 23 && !hasPermission) || !readPhoneStatePermission) {
            requestPermissions(activity);
        } else {
            PushManager.getInstance().initialize(activity.getApplicationContext());
        }
    }

    private static void requestPermissions(Activity activity) {
        // Request code 0 must match the check in onRequestPermissionsResult.
        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
    }

    /**
     * Returns true only for request code 0, meaning it handled the result. Other codes are left
     * for the caller.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                     int[] grantResults) {
        if (requestCode == 0) {
            // Both grants must be present and granted. Otherwise the else branch runs.
            if (grantResults.length == 2 && PackageManager.PERMISSION_GRANTED == grantResults[0]
                    && PackageManager.PERMISSION_GRANTED == grantResults[1]) {
                PushManager.getInstance().initialize(activity.getApplicationContext());
            } else {
                LogUtils.logDebug("we highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");
                // Initializes even when permissions are refused, so the only difference between
                // the branches is the log line.
                PushManager.getInstance().initialize(activity.getApplicationContext());
            }
            return true;
        }
        return false;
    }

    public static void unbindAlias(String alias) {
        // Null or empty aliases are skipped with no SDK call.
        if (!TextUtils.isEmpty(alias)) {
            PushManager.getInstance().unBindAlias(RApp.getInstance(), alias, false);
        }
    }
}
