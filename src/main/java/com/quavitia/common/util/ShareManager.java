/*
 * Wraps the ShareSDK library to share to QQ, WeChat friends, WeChat Moments and Sina Weibo, and to
 * authorize and fetch user info on those platforms. The static init must run first, because
 * initSDK passes the context that init stores to the SDK, and the lookups and requests here call
 * it. Share and authorize requests, and user-info requests that go to the server, show a loading
 * dialog, register this object as the platform listener and return at once. The SDK later calls
 * onComplete, onCancel or onError, which post a message so that handleMessage runs on the
 * handler's looper thread. handleMessage dismisses the dialog, shows toasts and calls the empty
 * protected hooks that subclasses override.
 */
package com.quavitia.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.quavitia.common.R;

import java.io.Serializable;
import java.util.HashMap;

public class ShareManager implements Handler.Callback, PlatformActionListener {

    /**
     * Static so the static helpers can initialise the SDK; only init sets it, and each initSDK
     * call reads it.
     */
    private static Context appContext;
    private Activity activity;
    /**
     * Created in loadPlatforms on the constructing thread, so the constructor must run on a thread
     * with a Looper. It receives message 1 for completion, 2 for cancel, 3 for error and 4 for the
     * loading timeout.
     */
    private Handler handler;
    /**
     * Filled on a background thread by loadPlatforms and null until that task finishes;
     * onPlatformsLoaded signals when it is set.
     */
    protected Platform[] platforms;

    public ShareManager(Activity activity) {
        this.activity = activity;
        // handler is created synchronously inside this call, while platforms arrives later.
        loadPlatforms();
    }

    /**
     * The SDK is initialised first with the context from init.
     */
    public static Platform getPlatform(String platformName) {
        initSDK();
        return ShareSDK.getPlatform(platformName);
    }

    private String actionName(int status) {
        // Maps an SDK action constant to a label used only in the debug logs of handleMessage; any
        // other value stays "UNKNOWN".
        String name = "UNKNOWN";
        switch (status) {
            case Platform.ACTION_USER_INFOR:
                name = "ACTION_USER_INFOR";
                break;
            case Platform.ACTION_AUTHORIZING:
                name = "ACTION_AUTHORIZING";
                break;
            case Platform.ACTION_GETTING_FRIEND_LIST:
                name = "ACTION_GETTING_FRIEND_LIST";
                break;
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                name = "ACTION_SENDING_DIRECT_MESSAGE";
                break;
            case Platform.ACTION_FOLLOWING_USER:
                name = "ACTION_FOLLOWING_USER";
                break;
            case Platform.ACTION_TIMELINE:
                name = "ACTION_TIMELINE";
                break;
            case Platform.ACTION_SHARE:
                name = "ACTION_SHARE";
                break;
        }
        return name;
    }

    private String buildShareText(String title, String url) {
        // Builds the Weibo text within 140 characters and keeps the URL whole when it fits.
        // Example: a 20-character URL leaves maxCount 120, so a 130-character title becomes its
        // first 117 characters plus "...", and the result is exactly 140.
        String text = "";
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(url)) {
            text = "";
        } else if (TextUtils.isEmpty(url)) {
            text = truncate(title);
        } else {
            int urlLength = url.length();
            // Only URLs shorter than 137 reach the title branch, where maxCount is at least 4, so
            // maxCount - 3 stays a valid substring end. A URL of 137 or more is sent alone, cut to
            // 140 if it is longer.
            if (urlLength >= 137) {
                text = urlLength > 140 ? url.substring(0, 140) : url;
            } else {
                int maxCount = 140 - urlLength;
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(title)) {
                    if (title.length() > maxCount) {
                        sb.append(title.substring(0, maxCount - 3)).append("...");
                    } else {
                        sb.append(title);
                    }
                }
                sb.append(url);
                text = sb.toString();
            }
        }
        return text;
    }

    // 目前没有针对微博的额外处理
    private void handleWeiboAuth(Platform platform) {
        if (SinaWeibo.NAME.equals(platform.getName())) {
        }
    }

    private void sendMessage(int what, int arg1, int arg2, Platform platform) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = platform;
        // Posting the message, rather than calling handleMessage directly, moves SDK callbacks
        // onto the handler's thread, where toasts and dialogs can be used.
        handler.sendMessage(msg);
    }

    private void sendResult(int what, int action, Platform platform) {
        sendMessage(what, action, -1, platform);
    }

    /**
     * Hook that onPostExecute runs on the main thread once platforms holds the SDK's list; empty
     * here.
     */
    protected void onPlatformsLoaded() {

    }


    public static void init(Context activityContext) {
        // Must run before any member that reaches initSDK, because initSDK passes this stored
        // context to ShareSDK.
        appContext = activityContext;
        ShareSDK.initSDK(activityContext);
    }

    public static void removeAccount(String platformName) {
        if (!TextUtils.isEmpty(platformName)) {
            // getPlatform initialises the SDK before the lookup; a name that yields null is
            // ignored.
            Platform platform = getPlatform(platformName);
            if (platform != null) {
                platform.removeAccount();
            }
        }
    }

    /**
     * Request data for the share methods. The setters return this so calls can be chained, and the
     * text fields start as empty strings rather than null.
     */
    public static class ShareParam implements Serializable {
        public String id;
        public String source;

        private String title = "";
        private String desc = "";
        private String imageUrl = "";
        private String linkUrl = "";

        /**
         * In the QQ and WeChat methods this selects the music share type, sends linkUrl as the
         * music URL and replaces the title with a fixed string resource. For Weibo it only picks
         * the fallback text.
         */
        private boolean isAudio = false;

        public ShareParam(String id, String source) {
            this.id = id;
            this.source = source;
        }

        public ShareParam setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParam setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public ShareParam setImage(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareParam setUrl(String url) {
            this.linkUrl = url;
            return this;
        }

        @Override
        public String toString() {
            return "ParamShare{" +
                    "id='" + id + '\'' +
                    ", source='" + source + '\'' +
                    ", shareTitle='" + title + '\'' +
                    ", shareDesc='" + desc + '\'' +
                    ", shareImg='" + imageUrl + '\'' +
                    ", shareLinkOrAudioUrl='" + linkUrl + '\'' +
                    ", isShareAudio=" + isAudio +
                    '}';
        }
    }

    /**
     * Plain holder filled by getUserInfo; fields it does not set stay null.
     */
    public static class ShareUserInfo {
        public String userId;
        public String userName;
        public String userIcon;
        public String userGender;
        public String description;
        public String location;
    }

    public static ShareUserInfo getUserInfo(Platform platform) {
        // With no platform or no stored data, the result is an info object whose fields are all
        // null.
        ShareUserInfo info = new ShareUserInfo();
        if (platform != null && platform.getDb() != null) {
            final PlatformDb db = platform.getDb();
            info.userId = db.getUserId();
            info.userName = db.getUserName();
            info.userIcon = db.getUserIcon();
            info.userGender = db.getUserGender();

            String platformName = platform.getName();
            // For both WeChat platforms, the userId read from the stored data is replaced by the
            // "unionid" value. Location joins province and city with a space, so province "A" and
            // city "B" give "A B", and an empty province gives the city alone.
            if (Wechat.NAME.equals(platformName) || WechatMoments.NAME.equals(platformName)) {
                String province = db.get("province");
                String city = db.get("city");
                info.location = TextUtils.isEmpty(province) ? city : (province + " " + city);
                info.userId = db.get("unionid");
            } else if (SinaWeibo.NAME.equals(platformName)) {
                info.location = db.get("location");
                info.description = db.get("description");
            }
        }

        return info;
    }

    private static void initSDK() {
        ShareSDK.initSDK(appContext);
    }

    private void startTimeout() {
        // The delayed message 4 has no case in handleMessage, but handleMessage dismisses the
        // dialog before its switch, so the dialog closes after 5000 ms even if the SDK never
        // answers.
        UiUtils.showLoading(activity);
        // Removing any pending timeout first keeps only one in flight, so a second request
        // restarts the 5000 ms window.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 5000);
    }

    private String truncate(String text) {
        // Null and empty both give "". Text over 140 characters becomes its first 137 plus "...",
        // which is exactly 140.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.length() > 140) {
            text = text.substring(0, 137) + "...";
        }
        return text;
    }

    private void loadPlatforms() {
        handler = new Handler(this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The SDK's platform list is read off the main thread; onPostExecute then runs the
                // hook on the main thread.
                initSDK();
                platforms = ShareSDK.getPlatformList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onPlatformsLoaded();
            }
        }.execute();
    }

    protected void onAuthorizeSuccess(Platform platform) {
    }

    protected void onPlatformShared(Platform platform) {
    }

    protected void onShareSuccess(Platform platform) {
    }


    public final boolean shareToQq(ShareParam param) {
        if (param == null) {
            return false;
        }

        Platform platform = getPlatform(QQ.NAME);

        initSDK();
        startTimeout();

        // Registering this object routes the result back through onComplete, onCancel or onError
        // to handleMessage.
        platform.setPlatformActionListener(this);
        final QQ.ShareParams shareParams = new QQ.ShareParams();

        if (param.isAudio) {
            shareParams.setShareType(Platform.SHARE_MUSIC);
            shareParams.imageUrl = param.imageUrl;
            shareParams.title = activity.getString(R.string.j_share_audio);
            shareParams.musicUrl = param.linkUrl;
        } else {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.imageUrl = param.imageUrl;
            shareParams.title = truncate(param.title);
            shareParams.titleUrl = param.linkUrl; // 标题的超链接
            shareParams.text = truncate(param.desc);

            // When both title and text are empty but there is an image, a fixed image title is
            // filled in so the share still has a title.
            if (TextUtils.isEmpty(shareParams.title) && TextUtils.isEmpty(shareParams.text) &&
                    !TextUtils.isEmpty(shareParams.imageUrl)) {
                shareParams.title = activity.getString(R.string.j_share_image);
            }

            shareParams.setSite(param.linkUrl);
            shareParams.setSiteUrl(param.linkUrl);
        }

        platform.share(shareParams);

        LogUtils.logDebug("share to qq, param = " + param);
        // true only means the request was handed to the SDK; the outcome arrives later through the
        // listener callbacks.
        return true;
    }

    public final boolean shareToWechat(ShareParam param, boolean isCircle) {
        if (param == null) {
            return false;
        }

        // isCircle selects WeChat Moments, otherwise WeChat friends; the instanceof test below
        // picks the matching ShareParams type.
        Platform platform = isCircle ? getPlatform(WechatMoments.NAME) : getPlatform(Wechat.NAME);

        initSDK();
        startTimeout();

        platform.setPlatformActionListener(this);

        // The two branches fill the same fields and differ only in the ShareParams class and the
        // log message.
        if (platform instanceof WechatMoments) {
            final WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();

            if (param.isAudio) {
                shareParams.shareType = Platform.SHARE_MUSIC;
                shareParams.imageUrl = param.imageUrl;
                shareParams.title = activity.getString(R.string.j_share_audio);
                shareParams.musicUrl = param.linkUrl;
            } else {
                shareParams.shareType = Platform.SHARE_WEBPAGE;
                shareParams.imageUrl = param.imageUrl;
                shareParams.title = truncate(param.title);
                shareParams.text = truncate(param.desc);
                if (TextUtils.isEmpty(shareParams.title) && TextUtils.isEmpty(shareParams.text) &&
                        !TextUtils.isEmpty(shareParams.imageUrl)) {
                    shareParams.title = activity.getString(R.string.j_share_image);
                }
                shareParams.url = param.linkUrl;
            }
            platform.share(shareParams);
            LogUtils.logDebug("share to weixin is moments, param = " + param);
        } else {
            final Wechat.ShareParams shareParams = new Wechat.ShareParams();

            if (param.isAudio) {
                shareParams.shareType = Platform.SHARE_MUSIC;
                shareParams.imageUrl = param.imageUrl;
                shareParams.title = activity.getString(R.string.j_share_audio);
                shareParams.musicUrl = param.linkUrl;
            } else {
                shareParams.shareType = Platform.SHARE_WEBPAGE;
                shareParams.imageUrl = param.imageUrl;
                shareParams.title = truncate(param.title);
                shareParams.text = truncate(param.desc);
                if (TextUtils.isEmpty(shareParams.title) && TextUtils.isEmpty(shareParams.text) &&
                        !TextUtils.isEmpty(shareParams.imageUrl)) {
                    shareParams.title = activity.getString(R.string.j_share_image);
                }
                shareParams.url = param.linkUrl;
            }
            platform.share(shareParams);
            LogUtils.logDebug("share to weixin is not moments, param = " + param);
        }

        return true;
    }

    public final boolean shareToWeibo(ShareParam param) {
        if (param == null) {
            return false;
        }

        Platform platform = getPlatform(SinaWeibo.NAME);

        // When the account is not valid, checkAuthorized starts authorization and returns false,
        // so this returns without sharing, and the user must share again once authorized.
        if (!checkAuthorized(platform)) {
            return false;
        }

        initSDK();
        startTimeout();

        platform.setPlatformActionListener(this);

        final Platform.ShareParams shareParams = new Platform.ShareParams();
        String title = (param.title == null ? "" : param.title);
        // Two spaces separate the description from the title; a null or empty part counts as empty.
        String desc = (TextUtils.isEmpty(param.desc) ? "" : ("  " + param.desc));

        // Example: title "News" and desc "Today" give "News  Today". With both empty, an audio
        // share gets the audio string and an image gets the image string; otherwise the text stays
        // empty.
        String text = title + desc;
        if (TextUtils.isEmpty(text)) {
            if (param.isAudio) {
                text = activity.getString(R.string.j_share_audio);
            } else if (!TextUtils.isEmpty(param.imageUrl)) {
                text = activity.getString(R.string.j_share_image);
            }
        }
        // Combines the text with the link URL within 140 characters, as buildShareText describes.
        shareParams.text = buildShareText(text, param.linkUrl);

        if (!TextUtils.isEmpty(param.imageUrl)) {
            shareParams.setImageUrl(param.imageUrl);
        }
        platform.share(shareParams);
        LogUtils.logDebug("share to sina weibo, param = " + param);
        return true;
    }

    public boolean isAuthorized(String platformName) {
        // Like checkAuthorized, this may start authorization and then return false.
        Platform p = getPlatform(platformName);
        return checkAuthorized(p);
    }

    //注意：未授权时此方法会发起授权并返回false
    public boolean checkAuthorized(Platform platform) {
        if (platform == null) {
            return false;
        }

        // Both WeChat platforms count as authorized without a check, and no authorization is
        // started for them.
        if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
            return true;
        }

        initSDK();
        if (!platform.isValid()) {
            authorize(platform);
            return false;
        }
        return true;
    }

    public boolean checkUserInfo(String platformName) {
        Platform p = getPlatform(platformName);
        return requestUserInfo(p);
    }

    public boolean requestUserInfo(Platform platform) {
        if (platform == null) {
            return false;
        }

        initSDK();
        // User info is fetched from the server when the account is not valid or has no stored user
        // id. Otherwise the stored data is used at once and a success message with
        // ACTION_USER_INFOR is posted, so both paths end in handleMessage in the same way.
        if (!platform.isValid() || TextUtils.isEmpty(platform.getDb().getUserId())) {
            startTimeout();
            platform.setPlatformActionListener(this);
            platform.showUser(null);
        } else {
            sendResult(1, Platform.ACTION_USER_INFOR, platform);
        }
        // Returns true for any non-null platform, whether the data was cached or requested.
        return true;
    }

    public void authorize(Platform platform) {
        initSDK();
        if (null != platform) {
            startTimeout();
            platform.setPlatformActionListener(this);
            platform.authorize();
        }
    }

    protected void onAuthFailed(Platform platform) {

    }

    protected void onShareFailed(Platform platform) {

    }

    protected void onAuthCancelled(Platform platform) {
    }

    protected void onShareCancelled(Platform platform) {
    }

    protected void onAccountError(Platform platform) {

    }

    protected void onAccountCancel(Platform platform) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every message, including the timeout message 4, which has no case of its own.
        // Returning false lets the Handler's own handleMessage run after this callback, under the
        // Handler.Callback contract.
        UiUtils.dismissLoading();
        switch (msg.what) {
            case 1: {
                Platform platform = (Platform) msg.obj;
                int action = msg.arg1;
                // Only authorize, share and user-info actions reach a hook; other actions are only
                // logged.
                boolean isAuthorize = (action == Platform.ACTION_AUTHORIZING);
                boolean isShare = (action == Platform.ACTION_SHARE);
                boolean isRequestUserInfo = (action == Platform.ACTION_USER_INFOR);
                String actionStr = actionName(action);

                if (action == Platform.ACTION_FOLLOWING_USER) {
                    LogUtils.logDebug("Share/Auth status --> follow user success = " + (msg.what == 1));
                } else {
                    LogUtils.logDebug("Share/Auth status --> success! msg = " + platform.getName() + " completed at " + actionStr +
                            ", isAuth = " + isAuthorize);


                    if (isAuthorize) {
                        handleWeiboAuth(platform);
                        onAuthorizeSuccess(platform);
                    } else if (isShare) {
                        UiUtils.showToast(R.string.j_share_success, true);
                        onShareSuccess(platform);
                    } else if (isRequestUserInfo) {
                        handleWeiboAuth(platform);
                        onPlatformShared(platform);
                    }
                }
            }
            break;
            case 2: {
                Platform platform = (Platform) msg.obj;
                int action = msg.arg1;
                boolean isAuthorize = (action == Platform.ACTION_AUTHORIZING);
                boolean isShare = (action == Platform.ACTION_SHARE);
                boolean isRequestUserInfo = (action == Platform.ACTION_USER_INFOR);
                String actionStr = actionName(action);

                if (action == Platform.ACTION_FOLLOWING_USER) {
                    LogUtils.logDebug("Share/Auth status --> follow user success = " + (msg.what == 1));
                } else {
                    LogUtils.logDebug("Share/Auth status --> cancel! msg = " + platform.getName() + " canceled at " + actionStr +
                            ", isAuth = " + isAuthorize);

                    if (isAuthorize) {
                        UiUtils.showToast(R.string.j_txt_auth_cancel);
                        onAuthCancelled(platform);
                    } else if (isShare) {
                        UiUtils.showToast(R.string.j_share_cancel);
                        onShareCancelled(platform);
                    } else if (isRequestUserInfo) {
                        // A cancelled or failed user-info request removes the stored account, so
                        // the next request starts from scratch.
                        if (null != platform) {
                            platform.removeAccount();
                        }
                        onAccountCancel(platform);
                    }
                }
            }
            break;
            case 3: {
                // 失败
                Platform platform = (Platform) msg.obj;
                int action = msg.arg1;
                int errorCode = msg.arg2;
                boolean isAuthorize = (action == Platform.ACTION_AUTHORIZING);
                boolean isShare = (action == Platform.ACTION_SHARE);
                boolean isRequestUserInfo = (action == Platform.ACTION_USER_INFOR);
                String actionStr = actionName(action);

                if (action == Platform.ACTION_FOLLOWING_USER) {
                    LogUtils.logDebug("Share/Auth status --> follow user success = " + (msg.what == 1));
                } else {
                    LogUtils.logDebug("Share/Auth status --> error! msg = " + platform.getName() + " caught error at " + actionStr +
                            ", isAuth = " + isAuthorize);
                    // onError sets 110 when it sees the WechatClientNotExistException string. This
                    // check comes before the action checks, so in that case only the toast is
                    // shown and no failure hook runs.
                    if (110 == errorCode) {
                        UiUtils.showToast(R.string.j_error_weixin_not_found);
                    } else if (isAuthorize) {
                        UiUtils.showToast(R.string.j_txt_auth_fail);
                        onAuthFailed(platform);
                    } else if (isShare) {
                        UiUtils.showToast(R.string.j_share_failed);
                        onShareFailed(platform);
                    } else if (isRequestUserInfo) {
                        if (null != platform) {
                            platform.removeAccount();
                        }
                        onAccountError(platform);
                    }
                }
            }
            break;
        }
        return false;
    }

    @Override
    public final void onCancel(Platform platform, int action) {
        sendResult(2, action, platform);
    }

    @Override
    public final void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // The result map is not used; user data is read later from the platform's stored data, as
        // getUserInfo does.
        sendResult(1, action, platform);
    }

    @Override
    public final void onError(Platform platform, int action, Throwable t) {
        int errorCode = -1;
        if (t != null) {
            // Throwable.toString gives just the class name when the message is null, so this
            // equality matches only an exception of that class with no message.
            String msg = t.toString();
            if ("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(msg)) {
                errorCode = 110; // 自定义
            }
        }

        sendMessage(3, action, errorCode, platform);
    }
}
