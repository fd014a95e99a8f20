/*
 * Receives push SDK broadcasts and acts on the integer action code in the extras. A payload
 * message triggers a feedback receipt, and if its JSON has a non-empty id and type "1", it
 * broadcasts a race end and may show a notification. A client id event binds the user alias, and
 * the other handled codes are only logged. Every payload text is also appended to a static log
 * shared across receivers in the process.
 */
package com.talmeno.run.data.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talmeno.run.util.RBroadUtil;
import com.talmeno.run.util.RNotifyUtil;
import com.igexin.sdk.PushManager;
import com.quavitia.common.util.JsonUtils;
import com.quavitia.common.util.LogUtils;

public class RPushReceiver extends BroadcastReceiver {

    /**
     * The log is static, so it grows across broadcasts for the life of the process and is never
     * cleared here.
     */
    public static StringBuilder messageLog = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        LogUtils.logDebug("onReceive() action=" + bundle.getInt("action"));

        // Codes with no case fall to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                // The task and message ids identify the message in the feedback receipt sent just
                // below.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                LogUtils.logDebug("第三方回执接口调用" + (result ? "" : ""));
                // The receipt above has already been sent, even when there is no payload.
                if (payload != null) {
                    // Decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    LogUtils.logDebug("receiver payload : " + data);
                    if (!TextUtils.isEmpty(data)) {
                        // Parses fields by their JSON names id, title, body and type.
                        PushMessage pushMessage = JsonUtils.fromJson(data, PushMessage.class);
                        // Example: {"id":"7","type":"1","title":"T"} sends a race end broadcast
                        // for "7" and shows a notification titled "T". The same message with type
                        // "2" does neither.
                        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.pushId) && pushMessage.isRaceEnd()) {
                            RBroadUtil.sendForRaceEnd(pushMessage.pushId);
                            // The notification appears only when a title is present, and the race
                            // end broadcast does not depend on it.
                            if (!TextUtils.isEmpty(pushMessage.title)) {
                                RNotifyUtil.showNotification(context, pushMessage.title, pushMessage.body, pushMessage.title);
                            }
                        }
                    }
                    // Appends the raw text whether or not it parsed or was a race end.
                    messageLog.append(data);
                    messageLog.append("\n");
                }

                break;
            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                // Binding happens when a client id arrives and only does anything if a user is
                // logged in.
                PushHelper.bindUserAlias();
                break;
            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                LogUtils.logFormat("GetuiSdkDemo", new Object[]{"online = " + online});
                break;
            case 10009:
                String sn = bundle.getString("");
                String code = bundle.getString("code");
                String text = "";
                // Picks log text for the result code. Codes with no case keep an empty text.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;
                    case 20001:
                        text = "";
                        break;
                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        text = "";
                        break;
                    case 20004:
                        text = "";
                        break;
                    case 20005:
                        text = "";
                        break;
                    case 20006:
                        text = "";
                        break;
                    case 20008:
                        text = "还未登陆成功";
                        break;
                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20010:
                        text = "";
                        break;
                    default:
                }
                LogUtils.logDebug("settag result sn = " + sn + ", code = " + code);
                LogUtils.logDebug("settag result sn = " + text);
                break;
            default:
                break;
        }
    }

    private static class PushMessage {
        @SerializedName("id")
        public String pushId;

        @SerializedName("title")
        public String title;

        @SerializedName("body")
        public String body;

        @SerializedName("type")
        public String pushType;

        /**
         * A null or missing type gives false, because the comparison starts from the literal.
         */
        public boolean isRaceEnd() {
            return "1".equals(pushType);
        }

    }
}
