/*
 * Stand-in for the ShareSDK sign-in and share service, which no registry serves. Platforms are
 * looked up by name; with no account set on a platform, authorize, showUser and share report an
 * error to the listener. Only a test's own call to setAccount gives a platform an account.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<>();
    private static final Map<String, String[]> accounts = new LinkedHashMap<>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            for (Platform p : new Platform[]{new Wechat(), new WechatMoments(), new QQ(), new SinaWeibo()}) {
                platforms.put(p.getName(), p);
            }
        }
    }

    public static synchronized Platform getPlatform(String name) {
        initSDK(null);
        return platforms.get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        initSDK(null);
        return platforms.values().toArray(new Platform[0]);
    }

    /** Gives a platform an account (user id, name, icon); null removes it. */
    public static synchronized void setAccount(String platformName, String userId, String userName, String userIcon) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[]{userId, userName, userIcon});
        }
    }

    static synchronized String[] getAccount(String platformName) {
        return accounts.get(platformName);
    }
}
