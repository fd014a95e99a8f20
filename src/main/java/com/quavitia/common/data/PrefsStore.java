/*
 * Wraps one named SharedPreferences file for subclasses, reopening it from the stored context on
 * every read or write.
 */
package com.quavitia.common.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private String name;
    private int mode;
    private Context context;

    public PrefsStore(Context context, String name, int mode) {
        this.context = context;
        this.name = name;
        this.mode = mode;
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    protected String getString(String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, mode);
        return preferences.getString(key, defaultValue);
    }
}
