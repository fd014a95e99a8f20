/* Stand-in for the update service's description of a new version (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final String appVersionName;
    private final String appPath;

    public AppUpdateInfo(String appVersionName, String appPath) {
        this.appVersionName = appVersionName;
        this.appPath = appPath;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /** Where the package is downloaded from. */
    public String getAppPath() {
        return appPath;
    }
}
