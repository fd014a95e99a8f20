/*
 * Names the app's broadcast actions and sends them through the helpers inherited from
 * BroadcastUtils. Login and logout go out with no extras, while race end carries the race id.
 */
package com.talmeno.run.util;

import android.content.Intent;

import com.quavitia.common.util.BroadcastUtils;

public class RBroadUtil extends BroadcastUtils {

    public static final String ACTION_LOGIN_SUCCESS     = "com.talmeno.run.action.ACTION_LOGIN_SUCCESS";
    public static final String ACTION_LOGOUT_SUCCESS    = "com.talmeno.run.action.ACTION_LOGOUT_SUCCESS";
    public static final String ACTION_RACE_END          = "com.talmeno.run.action.ACTION_RACE_END";

    /**
     * Receivers of ACTION_RACE_END read the race id under this key; sendForRaceEnd is the only
     * method here that sets it.
     */
    public static final String EXTRA_RACE_ID            = "race_id";

    public static void sendForLogin() {
        sendBroadcast(ACTION_LOGIN_SUCCESS, null);
    }

    public static void sendForLogout() {
        sendBroadcast(ACTION_LOGOUT_SUCCESS, null);
    }

    public static void sendForRaceEnd(String raceId) {
        Intent intent = new Intent(ACTION_RACE_END);
        intent.putExtra(EXTRA_RACE_ID, raceId);
        sendBroadcastWithIntent(intent);
    }
}
