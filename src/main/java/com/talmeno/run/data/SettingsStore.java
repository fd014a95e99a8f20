/*
 * Reads and writes user settings in a private preferences file named run_settings through one
 * static instance, exposed only via static getters and setters. The instance is built when the
 * class loads, from RApp.getInstance(), so the first use must come after RApp.onCreate.
 */
package com.talmeno.run.data;

import android.content.Context;

import com.talmeno.run.RApp;
import com.quavitia.common.data.PrefsStore;

/**
 * 参数设置存取
 *
 */

public class SettingsStore extends PrefsStore {

    /**
     * 单例实例
     */
    private static final SettingsStore instance = new SettingsStore(RApp.getInstance(), "run_settings", Context.MODE_PRIVATE);

    public SettingsStore(Context context, String name, int mode) {
        super(context, name, mode);
    }

    public static String getLastLoginName() {
        // Returns an empty string until a name has been saved.
        return instance.getString("last_login_name", "");
    }

    public static void setLastLoginName(String lastLoginName) {
        // UserSession.replaceUser calls this with the user's phone number after refreshing the
        // profile.
        instance.putString("last_login_name", lastLoginName);
    }

}
