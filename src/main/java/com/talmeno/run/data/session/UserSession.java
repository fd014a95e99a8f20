/*
 * Tracks the logged-in user as a lazily created singleton holding one RUser, saves it to the
 * database as JSON with a login status, and reloads it from there when nothing is in memory. Every
 * public getter goes through isLoggedIn, which performs that reload, so a saved session is picked
 * up on first use. The wrap methods build ApiCallback wrappers that update the session on success
 * before forwarding to the caller's callback, and report a net-error failure when the update
 * cannot be applied. Login persists the user, broadcasts and binds a push alias; logout saves
 * status 00, unbinds third-party and push, clears the user and broadcasts.
 */
package com.talmeno.run.data.session;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.SettingsStore;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqUser.GetUserInfo;
import com.talmeno.run.data.api.request.RReqUser.ModifyUser;
import com.talmeno.run.data.api.request.RReqUser.ThirdUser;
import com.talmeno.run.data.db.DbManager;
import com.talmeno.run.data.db.UserEntity;
import com.talmeno.run.data.push.PushHelper;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RBroadUtil;
import com.talmeno.run.util.RJwtTokenUtil;
import com.quavitia.common.util.JsonUtils;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.ShareManager;

/**
 * 用户登录状态管理类
 * 功能：
 * {@link #wrapProfileUpdate(ApiCallback, ModifyUser)} 拦截 {@link ApiCallback#onSuccess(Object)}，
 * 对 {@link ApiService#modifyUserInfo(ModifyUser)} 接口返回的数据进行处理，更新用户信息
 * {@link #wrapThirdLogin(ApiCallback, ThirdUser)} 拦截 {@link ApiCallback#onSuccess(Object)}，
 * 对 {@link ApiService#thirdPartyLogin(ThirdUser)} 接口返回的数据进行处理，完成登录
 * {@link #wrapCurrentUserFetch(String, ApiCallback)} 拦截 {@link ApiCallback#onSuccess(Object)}，
 * 对 {@link ApiService#getUser(String)} 接口返回的数据进行处理，更新用户信息
 *
 */

public class UserSession {

    /**
     * 单例模式 实例对象
     */
    private static UserSession instance;

    /**
     * Current user or null; it counts as logged in only with a non-empty token. Written by login,
     * replaceUser and restoreUser, and cleared by logout.
     */
    private RUser user;

    private UserSession() {
        // no op
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * 解除第三方登陆绑定
     */
    private void unbindThirdPlatform(ThirdUser thirdUser) {
        if(thirdUser!=null){
            String platformName = null;
            // The keys are checked as QQ, then Weibo, then WeChat, and each match overwrites the
            // last, so a user with both QQ and WeChat keys has only the WeChat account removed.
            if(!TextUtils.isEmpty(thirdUser.qqKey)){
                platformName = QQ.NAME;
            }
            if(!TextUtils.isEmpty(thirdUser.weiboKey)){
                platformName = SinaWeibo.NAME;
            }
            if(!TextUtils.isEmpty(thirdUser.weixinKey)){
                platformName = Wechat.NAME;
            }
            if(platformName!=null){
                ShareManager.removeAccount(platformName);
            }
        }
    }

    /**
     * 保存最后一次登录信息
     *
     * @param loginStatus 登录状态："01" 已登录（loadUser 读取），"00" 已登出
     */
    private void saveUserRecord(String loginStatus) {
        // Nothing is written without a user holding a token, so an empty session never produces a
        // record.
        if (isLoggedIn()) {
            UserEntity record = new UserEntity();
            record.setUserId(user.userId);
            record.setLoginStatus(loginStatus);
            // The whole RUser is stored as JSON so restoreUser can rebuild it later.
            record.setUserJson(JsonUtils.toJson(user));
            DbManager.getInstance().saveUser(record);
        }
    }

    /**
     * 替换登录用户信息
     *
     * @param user 登录用户信息
     * @return 是否替换成功
     */
    private boolean replaceUser(RUser user) {
        if (isLoggedIn() && user != null) {
            // 保留当前的 token
            String userToken = this.user.token;
            this.user = user;
            this.user.token = userToken;
            saveUserRecord("01");
            // Only a non-empty phone number is remembered, so a missing phone never overwrites the
            // saved login name.
            if (!TextUtils.isEmpty(this.user.phoneNo)) {
                SettingsStore.setLastLoginName(this.user.phoneNo);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据服务器返回数据，更新用户信息
     */
    private boolean applyProfileUpdate(ModifyUser data) {
        if (isLoggedIn() && data != null) {
            // data is the request that was sent to modifyUserInfo; its values are copied onto the
            // local user and then saved.
            data.updateUserInfo(user);
            saveUserRecord("01");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 手动登录或者第三方登录
     *
     * @param user 用户信息
     * @return 是否登录成功
     */
    private boolean login(RUser user) {
        boolean isLoggedIn;
        // The field is assigned before the check, so the session takes whatever was passed in;
        // persisting, the login broadcast and alias binding run only when it carries a token.
        this.user = user;
        LogUtils.logFormat("user = %s", user);
        isLoggedIn = isLoggedIn();
        if (isLoggedIn) {
            saveUserRecord("01");
            RBroadUtil.sendForLogin();
            PushHelper.bindUserAlias();
        }
        return isLoggedIn;
    }

    /**
     * 未登录时，调用此方法，尝试获取上次登录的记录
     */
    private void restoreUser() {
        // Loads only when memory is empty, so a user already in memory always wins over the stored
        // record.
        if (user == null) {
            UserEntity userRecord = DbManager.getInstance().loadUser();
            if (userRecord != null) {
                // With no stored record the field stays null, which reads as logged out.
                user = JsonUtils.fromJson(userRecord.getUserJson(), RUser.class);
            }
        }
    }

    /**
     * 解除本地三方登录绑定
     */
    private void unbindCurrentThirdLogin(){
        // 如果是第三方登录，则需要解除分享绑定
        if (user != null && user.isThirdLogin()) {
            // Same last-match order as unbindThirdPlatform, but reading the keys from the current
            // user instead of a request.
            String platformName = null;
            if (!TextUtils.isEmpty(user.qqKey)) {
                platformName = QQ.NAME;
            }
            if (!TextUtils.isEmpty(user.weiboKey)) {
                platformName = SinaWeibo.NAME;
            }
            if (!TextUtils.isEmpty(user.weixinKey)) {
                platformName = Wechat.NAME;
            }
            if (platformName != null) {
                ShareManager.removeAccount(platformName);
            }
        }
    }

    /* ------------- ApiCallback的拦截器 -------------------- */

    /**
     * 拦截 {@link ApiCallback#onSuccess(Object)}，
     * 对 {@link ApiService#modifyUserInfo(ModifyUser)} 接口返回的数据进行处理，更新用户信息
     *
     * @param callback 登录回调监听
     * @param data     对 {@link ApiService#modifyUserInfo(ModifyUser)}  入参  需要指定
     */
    public ApiCallback wrapProfileUpdate(ApiCallback callback, final ModifyUser data) {
        // Built with a null context around the caller's callback; before-load, success and failure
        // are all passed on through the protected helpers.
        return new ApiCallback(null, callback) {
            @Override
            public void onBeforeLoad() {
                onBeforeLoadWrapped();
            }

            @Override
            public void onSuccess(Object returnData) {
                // A server success is forwarded only if the local user could be updated; with no
                // session the caller gets CODE_ERROR_SERVER and the net-error text instead.
                if (applyProfileUpdate(data)) {
                    onSuccessWrappedCallback(returnData);
                } else {
                    onFailedWrappedCallback(ApiCallback.CODE_ERROR_SERVER,
                            RApp.getInstance().getString(R.string.r_common_error_net));
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                onFailedWrappedCallback(errorCode, errorInfo);
            }
        };
    }

    /**
     * 拦截 {@link ApiCallback#onSuccess(Object)}，
     * 对 {@link ApiService#thirdPartyLogin(ThirdUser)} 接口返回的数据进行处理，完成登录
     *
     * @param callback  第三方登录回调监听
     * @param thirdUser 对应的第三方信息，用于用户登录失败时，解除之前授权的操作
     */
    public ApiCallback<String> wrapThirdLogin(ApiCallback<String> callback,
                                              final ThirdUser thirdUser) {
        // Flow: the server returns a JWT, handleToken decodes it into a user and logs in, then a
        // full profile fetch runs, and the caller receives the token whatever that fetch returns.
        return new ApiCallback<String>(null, callback) {

            @Override
            public void onBeforeLoad() {
                onBeforeLoadWrapped();
            }

            public void handleToken(final String jwtToken) {
                // If the decoded user has no token, login fails and the caller gets
                // CODE_ERROR_SERVER with the net-error text.
                if (login(RJwtTokenUtil.getUserByJwtToken(jwtToken))) {
                    // 令牌只带用户id和昵称，先取回完整资料，再通知登录成功
                    RunApiClient.getInstance().getUserInfo(new GetUserInfo(user.userId), new ApiCallback<RUser>(null) {
                        @Override
                        public void onSuccess(RUser data) {
                            handleLoggedIn(jwtToken);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            handleLoggedIn(jwtToken);
                        }
                    });
                } else {
                    onFailedWrappedCallback(
                            ApiCallback.CODE_ERROR_SERVER, RApp.getInstance().getString(R.string.r_common_error_net));
                }
            }

            public void handleLoggedIn(String jwtToken) {
                onSuccessWrappedCallback(jwtToken);
            }

            @Override
            public void onSuccess(String returnJwtToken) {
                handleToken(returnJwtToken);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // unbindThirdPlatform removes the platform account picked by the last non-empty
                // key before the server error is forwarded.
                if(thirdUser!=null){
                    unbindThirdPlatform(thirdUser);
                }
                onFailedWrappedCallback(errorCode, errorInfo);
            }
        };
    }


    /**
     * 拦截 {@link ApiCallback#onSuccess(Object)}，
     * 对 {@link ApiService#getUser(String)} 接口返回的数据进行处理，更新用户信息
     *
     * @param userId   用户id
     * @param callback 用户数据回调监听
     * @return 配置好监听后返回 {@link ApiCallback}
     */
    public ApiCallback wrapCurrentUserFetch(String userId, ApiCallback<RUser> callback) {
        // Only requests for the current user's own id are wrapped; any other id gets the caller's
        // callback back unchanged. While logged out getUserId is 0, so a real id is never wrapped.
        if (getUserId().equals(userId)) {
            return new ApiCallback<RUser>(null, callback) {

                @Override
                public void onBeforeLoad() {
                    onBeforeLoadWrapped();
                }

                public void handleUser(RUser user) {
                    // replaceUser keeps the session token; if the session has ended or the body is
                    // null, the caller gets CODE_ERROR_SERVER instead of the user.
                    if (replaceUser(user)) {
                        onSuccessWrappedCallback(user);
                    } else {
                        onFailedWrappedCallback(ApiCallback.CODE_ERROR_SERVER,
                                   RApp.getInstance().getString(R.string.r_common_error_net));
                    }
                }

                @Override
                public void onSuccess(RUser user) {
                    handleUser(user);
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    onFailedWrappedCallback(errorCode, errorInfo);
                }
            };
        } else {
            return callback;
        }
    }

    /* ----------------- 常用方法 ------------------ */

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo(Context context) {
        if (isLoggedIn()) {
            // Runs only with a session, using the caller's context; the fetched user is cast to
            // RUser and handed to handleUser.
            RunApiClient.getInstance().getUserInfo(new GetUserInfo(user.userId), new ApiCallback(context) {
                @Override
                public void onSuccess(Object data) {
                    handleUser((RUser) data);
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    // 如果失败，不处理
                }

                public void handleUser(RUser user) {
                    // handleUser does not read its argument; it only runs completeProfileIfNeeded,
                    // which may open the set-user-info screen.
                    completeProfileIfNeeded(RApp.getInstance());
                }
            });
        }
    }

    /**
     * 是否已登陆
     *
     * @return 已登陆返回true；否则返回false
     */
    public boolean isLoggedIn() {
        // Calling restoreUser here makes every getter load the stored user on first use.
        restoreUser();
        return user != null && !TextUtils.isEmpty(user.token);
    }

    /**
     * 检查资料是否完善，并跳转到完善资料页面
     *
     * @return 资料不完善，返回true; 否则返回false
     */
    public boolean completeProfileIfNeeded(Context context) {
        boolean isNeedComplete;
        // Incomplete means an empty nickname, avatar or gender, or a weight of zero or less; for
        // example, weight 0 with every other field set still opens the set-user-info page.
        if (isLoggedIn() && (TextUtils.isEmpty(user.nickName) || TextUtils.isEmpty(user.avatarUrl) || TextUtils.isEmpty(user.gender) || user.weight <= 0)) {
            // 用户资料不完善，跳转到完善资料页面
            ActivityRouter.getInstance().openSetUserInfo(context);
            isNeedComplete = true;
        } else {
            isNeedComplete = false;
        }
        return isNeedComplete;
    }

    /**
     * 是否是第三方登录
     *
     * @return 返回true表示第三方登录，否则反之
     */
    public boolean isThirdLogin(){
        return isLoggedIn() && user.isThirdLogin();
    }


    /**
     * 获取用户id
     *
     * @return userId or "0"
     */
    public String getUserId() {
        // Returns 0 instead of null when logged out, so wrapCurrentUserFetch can call equals on
        // the result safely.
        return isLoggedIn() ? user.userId : "0";
    }

    /**
     * 获取用户对象
     *
     * @return 返回用户信息
     */
    public RUser getUser() {
        return isLoggedIn() ? user : null;
    }

    /**
     * 获取用户token
     *
     * @return 用户token
     */
    public String getToken() {
        // An empty string when logged out.
        return isLoggedIn() ? user.token : "";
    }

    /**
     * 当前用户登出
     */
    public void logout() {
        if (isLoggedIn()) {
            // 更新数据库中的登录记录
            saveUserRecord("00");
            // 如果是第三方登录，则需要解除分享绑定
            if(isThirdLogin()){
                unbindCurrentThirdLogin();
            }
            if (user != null) {
                // Uses user.userId, so it must run before the field is cleared just after.
                PushHelper.unbindAlias(user.userId);
            }
            user = null;
            RBroadUtil.sendForLogout();
        }
    }
}
