/* Stand-in for the ShareSDK account store of one platform (see ShareSDK). */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    /**
     * Held only in memory here, while ShareSDK's own store persists on the device.
     */
    private final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }
}
