/*
 * Stand-in for the app-store update service, which no registry serves. It reports no update unless
 * a test's own call to setUpdateForTest names one; then cpUpdateDownload fetches the package from
 * its download URL into the cache folder and cpUpdateInstall hands it to the system installer.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {
    private static AppUpdateInfo update;

    public static void setUpdateForTest(AppUpdateInfo info) {
        update = info;
    }

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }

    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(update, null);
    }

    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(context.getCacheDir(), "update-" + info.getAppVersionName() + ".apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.getAppPath()).openConnection();
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    long got = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        got += n;
                    }
                    out.close();
                    in.close();
                    final long size = got;
                    final long fileSize = total;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPercent(100, size, fileSize);
                            callback.onDownloadComplete(apk.getAbsolutePath());
                            callback.onStop();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.toString());
                            callback.onStop();
                        }
                    });
                }
            }
        }).start();
    }

    public static void cpUpdateInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
