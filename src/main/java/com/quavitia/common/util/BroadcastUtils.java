package com.quavitia.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavitia.common.AppConfig;

import org.parceler.Parcels;

/**
 * Sends app broadcasts through the global context from AppConfig, wrapping a payload with Parceler
 * under a single key.
 */
public class BroadcastUtils {

    private static final String EXTRA_DATA = "data";

    /**
     * get EXTRA_DATA from @{@link Bundle#getParcelable(String key)}.
     *
     * @param bundle bundle.
     * @return object data.
     */
    public static Object getExtraData(Bundle bundle) {
        // Returns null when there is no bundle or no payload; the value must have been wrapped by
        // Parcels.wrap.
        if (bundle != null && bundle.containsKey(EXTRA_DATA)) {
            return Parcels.unwrap(bundle.getParcelable(EXTRA_DATA));
        }
        return null;
    }

    /**
     * sent broadcast message.
     *
     * @param action     action.
     * @param extraData  data.
     */
    public static void sendBroadcast(String action, Object extraData) {
        Context context = AppConfig.getContext();
        // Does nothing silently before AppConfig has a context or when the action is empty.
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        // A null payload sends the intent with no extra.
        if (extraData != null) {
            intent.putExtra(EXTRA_DATA, Parcels.wrap(extraData));
        }
        context.sendBroadcast(intent);
    }

    /**
     * send broadcast with {@link Intent}.
     *
     * @param intent intent with data.
     */
    public static void sendBroadcastWithIntent(Intent intent) {
        Context context = AppConfig.getContext();
        if (context == null || intent == null) {
            return;
        }
        context.sendBroadcast(intent);
    }
}
