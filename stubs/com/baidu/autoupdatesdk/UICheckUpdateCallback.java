/* Stand-in callback of the update service (see BDAutoUpdateSDK). */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
