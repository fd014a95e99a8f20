/*
 * Wraps the Baidu auto-update SDK in three entry points. The first hands the whole check to the
 * SDK's own update UI. The other two share getUpdateInfo, which asks the SDK for update data
 * without any UI. Its callback picks one of three cases: an APK already downloaded, an update that
 * still has to be downloaded, or no update. Each case reports a version name to an optional
 * listener, and only when autoInstall is set does it go on to download and install.
 */
package com.talmeno.run.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.quavitia.common.util.LogUtils;

public class RBaiduUpgradeUtil {

    /** 检测应用升级 */
    public static void checkUpdate(final Context context) {
        // The SDK shows its own dialogs here, and the completion callback is empty, so callers get
        // no signal when the check ends.
        BDAutoUpdateSDK.uiUpdateAction(context, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {

            }
        });
    }

    /** 检测应用升级，并安装 */
    public static void checkUpdateAndInstall(final Context context) {
        // Passes no listener, so no version name is reported; the true flag makes the check
        // download if needed and then install.
        getUpdateInfo(context, true, null);
    }

    /** 检测并获取新版本名 */
    public static void getNewVersionName(final Context context, OnGetUpgradeInfoListener listener) {
        // Never installs; the listener receives the new version name, or null when there is no
        // update.
        getUpdateInfo(context, false, listener);
    }

    /**
     * The listener may be null; when it is set, it is called once for each SDK callback, in
     * whichever branch is taken.
     */
    private static void getUpdateInfo(final Context context, final boolean autoInstall, final OnGetUpgradeInfoListener listener) {
        BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback() {

            @Override
            public void onCheckUpdateCallback(AppUpdateInfo updateInfo, AppUpdateInfoForInstall installInfo) {
                if (installInfo != null && !TextUtils.isEmpty(installInfo.getInstallPath())) { // apk安装信息不为空，不需要下载apk
                    LogUtils.logFormat(
                            "install appName = %s, versionName = %s, appChangeLog = %s, we can install the apk file in: %s",
                            installInfo.getAppSName(), installInfo.getAppVersionName(), installInfo.getAppChangeLog(),
                            installInfo.getInstallPath());
                    // An APK already on disk takes priority over the update info even when both
                    // are present, so no download happens in this branch.
                    if (listener != null) {
                        listener.onGetNewVersionName(installInfo.getAppVersionName());
                    }
                    if (autoInstall) {
                        // Installs the existing APK at once, using the application context rather
                        // than the caller's context.
                        BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(), installInfo.getInstallPath());
                    }
                } else if (updateInfo != null) { // 更新信息不为空，需要下载apk

                    if (listener != null) {
                        listener.onGetNewVersionName(updateInfo.getAppVersionName());
                    }
                    if (autoInstall) {
                        // Installation only happens in onDownloadComplete. A failure is only
                        // logged, so the listener, which already has the version name, hears
                        // nothing more.
                        BDAutoUpdateSDK.cpUpdateDownload(context, updateInfo, new CPUpdateDownloadCallback() {
                            @Override
                            public void onDownloadComplete(String apkPath) {
                                // 下载完成后安装
                                LogUtils.logFormat("apkPath = %s", apkPath);
                                BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(), apkPath);
                            }

                            @Override
                            public void onFail(Throwable throwable, String content) {
                                // 下载失败
                                LogUtils.logFormat("failed content = %s", content);
                            }

                            @Override
                            public void onPercent(int percent, long rcvLen, long fileSize) {
                                // 下载百分比和文件大小
                            }

                            @Override
                            public void onStart() {
                                // 下载开始的回调
                                LogUtils.logStack();
                            }

                            @Override
                            public void onStop() {
                                // 下载停止的回调
                                LogUtils.logStack();
                            }
                        });
                    }
                } else { // 没有更新信息且安装信息为空，不需要下载apk
                    LogUtils.logDebug("no update.");
                    if (listener != null) {
                        // A null version name is how listeners learn that there is no update.
                        listener.onGetNewVersionName(null);
                    }
                }
            }
        });
    }

    /**
     * Callback for getNewVersionName; versionName is null when no update exists.
     */
    public interface OnGetUpgradeInfoListener {
        void onGetNewVersionName(String versionName);
    }
}
