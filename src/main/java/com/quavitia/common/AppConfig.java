/*
 * Holds one lazily created, process-wide instance that keeps a Context for static lookup and
 * chains setup calls for crash handling, logging and sharing; each setter returns the same
 * instance so the calls can be written as one chain.
 */
package com.quavitia.common;

import android.content.Context;

import com.quavitia.common.util.CrashHandler;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.ShareManager;

public class AppConfig {
    private static AppConfig instance;

    private Context context;

    private AppConfig() {

    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Returns null until setContext has run; BroadcastUtils checks for that null and skips
     * sending.
     */
    public static Context getContext() {
        return getInstance().context;
    }

    public AppConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public AppConfig installCrashHandler(String logFolderPath) {
        CrashHandler.install(logFolderPath);
        return this;
    }

    public AppConfig configureLogger(String tag, boolean enable) {
        LogUtils.configure(tag, enable);
        return this;
    }

    /**
     * Uses its own Context argument, not the one stored by setContext.
     */
    public AppConfig initSdk(Context context) {
        ShareManager.init(context);
        return this;
    }

}
