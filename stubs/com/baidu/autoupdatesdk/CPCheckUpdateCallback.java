/* Stand-in callback of the update service (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo updateInfo, AppUpdateInfoForInstall installInfo);
}
