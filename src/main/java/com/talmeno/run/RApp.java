/*
 * Application subclass that stores itself as a static instance and, on first creation, initializes
 * analytics, the shared common-library config (logger, SDK, crash handler), the database and crash
 * reporting. Other classes reach it through getInstance, which returns null until onCreate has
 * run.
 */
package com.talmeno.run;

import android.support.multidex.MultiDexApplication;

import com.talmeno.run.data.AppConfig;
import com.talmeno.run.data.analytics.Analytics;
import com.talmeno.run.data.db.DbManager;
import com.talmeno.run.util.RBuglyHelper;

/**
 * 应用 Application，负责初始化各模块
 */
public class RApp extends MultiDexApplication {

    /**
     * Set once in onCreate and never cleared; read by AppConfig.Dirs and SettingsStore during
     * their static initialization.
     */
    private static RApp instance;

    public static RApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Guards the setup so it runs once per process even if onCreate were invoked again.
        if (instance == null) {
            // Must be set before the next statement, because reading AppConfig.Dirs.logDir there
            // loads Dirs, whose path fields call RApp.getInstance().
            instance = this;
            Analytics.initialize(this);
            com.quavitia.common.AppConfig.getInstance()
                     .setContext(this)
                     .configureLogger("run", AppConfig.DEBUG)
                     .initSdk(this)
                     .installCrashHandler(AppConfig.Dirs.logDir);

            DbManager.init(this);
            RBuglyHelper.init(this);
        }
    }
}
