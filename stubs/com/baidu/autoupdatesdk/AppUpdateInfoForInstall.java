/* Stand-in for an already downloaded update (see BDAutoUpdateSDK); this stand-in keeps none. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private String installPath;
    private String appSName;
    private String appVersionName;
    private String appChangeLog;

    public String getInstallPath() {
        return installPath;
    }

    public String getAppSName() {
        return appSName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
