/*
 * Stand-in for a ShareSDK platform (see ShareSDK). authorize and showUser copy the account that a
 * test set into the platform's db and report completion; share reports completion when the
 * platform is authorised. Without an account each reports an error.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams lastShared;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.clear();
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    /**
     * Completes at once on the calling thread and keeps the params for getLastShared, while the
     * real ShareSDK passes the share to the platform and calls the listener later.
     */
    public void share(ShareParams params) {
        if (isValid() || ShareSDK.getAccount(getName()) != null) {
            lastShared = params;
            HashMap<String, Object> res = new HashMap<>();
            res.put("text", params.text);
            complete(ACTION_SHARE, res);
        } else {
            error(ACTION_SHARE, new IllegalStateException("no account for " + getName()));
        }
    }

    /** What was last shared through this platform. */
    public ShareParams getLastShared() {
        return lastShared;
    }

    private void signIn(int action) {
        String[] account = ShareSDK.getAccount(getName());
        if (account == null) {
            error(action, new IllegalStateException("no account for " + getName()));
            return;
        }
        db.put("token", "token-" + account[0]);
        db.put("userID", account[0]);
        db.put("unionid", account[0]);
        db.put("nickname", account[1]);
        db.put("icon", account[2]);
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", account[0]);
        res.put("nickname", account[1]);
        complete(action, res);
    }

    private void complete(int action, HashMap<String, Object> res) {
        if (listener != null) listener.onComplete(this, action, res);
    }

    private void error(int action, Throwable t) {
        if (listener != null) listener.onError(this, action, t);
    }

    public static class ShareParams {
        public String title;
        public String titleUrl;
        public String text;
        public String imageUrl;
        public String musicUrl;
        public String url;
        public String site;
        public String siteUrl;
        public int shareType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
