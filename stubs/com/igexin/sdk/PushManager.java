/*
 * Stand-in for the Getui push service, which no registry serves. initialize gives this device a
 * client id and announces it to the app's push receiver as the SDK does (action 10002); aliases
 * are bound per context's package. Pushes reach the receiver as broadcasts of ACTION with the
 * same extras (action 10001, payload, taskid, messageid).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.PUSH";

    private static PushManager instance;

    private String clientId;
    private String alias;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** Binding needs a client id, as with the service: before initialize it fails. */
    public boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
            return true;
        }
        return false;
    }

    public String getAlias() {
        return alias;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null && taskId != null && messageId != null;
    }
}
