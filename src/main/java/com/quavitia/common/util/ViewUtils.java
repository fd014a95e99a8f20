/*
 * Static helpers for setting a view background across API levels and for a runtime-permission
 * round trip. checkAndRequestPermissions requests permissions under request code 0 when any is
 * missing, and handlePermissionResult recognises only that code. handlePermissionResult reduces
 * the grant results to one all-granted flag for the callback.
 */
package com.quavitia.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Lets setBackground compile without lint errors; the version check in setBackgroundCompat guards
 * the call at runtime.
 */
@SuppressLint("NewApi")
public class ViewUtils {

    public interface PermissionCallback {
        void onPermissionAllGranted(boolean granted);
    }

    /**
     * compat set background solution.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * call in {@link Activity#onRequestPermissionsResult(int, String[], int[])}.
     *
     * @param callback notified whether all permissions were granted.
     */
    public static boolean handlePermissionResult(int requestCode, int[] grantResults, ViewUtils.PermissionCallback callback) {
        // Code 0 matches the code used by checkAndRequestPermissions; other codes return false so
        // the caller can handle them.
        if (requestCode == 0 && grantResults != null) {

            boolean granted = true;
            // An empty results array leaves granted true.
            for (final int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (callback != null) {
                callback.onPermissionAllGranted(granted);
            }
            // Returns true whenever the code matched, even when no callback is given or a
            // permission was denied.
            return true;
        }
        return false;
    }

    /**
     * <pre>
     * usage:
     * @Override
     * public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
     *     super.onRequestPermissionsResult(requestCode, grantResults);
     *     if (!ViewUtils.handlePermissionResult(requestCode, grantResults, this)) {
     *         handlePermissions();
     *     }
     * }
     *
     * private void handlePermissions() {
     *     ...
     *     ViewUtils.checkAndRequestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
     * }
     *
     * @Override
     * public void onPermissionAllGranted(boolean granted) {
     *     // write your code here
     * }
     * </pre>
     */
    public static boolean checkAndRequestPermissions(Activity context, String... permissions) {
        // Nothing to check counts as granted.
        if (context == null || permissions == null || permissions.length == 0) {
            return true;
        }
        // Below API 23 permissions are granted at install, so the method reports true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean lackPermission = false;
            for (String permission : permissions) {
                if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    lackPermission = true;
                    break;
                }
            }
            if (lackPermission) {
                // Asks for the whole list, not only the missing ones; the outcome arrives later in
                // onRequestPermissionsResult.
                android.support.v4.app.ActivityCompat.requestPermissions(context, permissions, 0);
                // false means a request is pending, not that permission was refused.
                return false;
            }
        }
        return true;
    }
}
