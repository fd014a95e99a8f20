/* Stand-in callback of the update service's download (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onDownloadComplete(String apkPath);

    void onFail(Throwable throwable, String content);

    void onPercent(int percent, long rcvLen, long fileSize);

    void onStart();

    void onStop();
}
