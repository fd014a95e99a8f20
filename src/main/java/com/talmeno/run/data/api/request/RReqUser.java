/*
 * Request bodies for account calls: login, registration or password reset, verification codes,
 * profile reads and edits, and third-party sign-in. Login and RegOrResetPwd wrap a shared User, so
 * phone, password and code sit under a nested user object in the JSON. ModifyUser copies the
 * editable profile fields out of an RUser. After a successful edit, updateUserInfo writes them
 * back into one, leaving id, token, phone and platform keys untouched.
 */
package com.talmeno.run.data.api.request;

import com.google.gson.annotations.SerializedName;
import com.talmeno.run.data.api.model.RUser;
import com.quavitia.common.util.ShareManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

/**
 * 用户相关请求
 */
public class RReqUser {

    /**
     * 登录、注册和重置密码提交的用户
     */
    public static class User {
        @SerializedName("phone")
        public String phone;
        @SerializedName("password")
        public String password;
        @SerializedName("code")
        public String code;

        public User(String phone, String password, String code) {
            this.phone = phone;
            this.password = password;
            this.code = code;
        }
    }

    public static class Login {
        public User user;

        public Login(String phone, String password) {
            // Login has no verification code. The null code is omitted from the JSON when Gson
            // runs with its default settings.
            user = new User(phone, password, null);
        }
    }

    /**
     * 注册或重置密码：手机号、新密码和短信验证码
     */
    public static class RegOrResetPwd {
        public User user;

        public RegOrResetPwd(String phone, String password, String verifyCode) {
            user = new User(phone, password, verifyCode);
        }

        /**
         * Both getters read through the wrapped User, which the constructor always creates.
         */
        public String getPhoneNo() {
            return user.phone;
        }

        public String getVerifyCode() {
            return user.code;
        }
    }

    /**
     * Unannotated, so the JSON key is phone; CheckVerifyCode below likewise sends phone and
     * verifyCode.
     */
    public static class SendVerifyCode {
        public String phone;

        public SendVerifyCode(String phone) {
            this.phone = phone;
        }
    }

    public static class CheckVerifyCode {
        public String phone;
        public String verifyCode;

        public CheckVerifyCode(String phone, String verifyCode) {
            this.phone = phone;
            this.verifyCode = verifyCode;
        }
    }

    public static class GetUserInfo {
        public String userId;

        public GetUserInfo(String userId) {
            this.userId = userId;
        }
    }

    /**
     * 修改资料：昵称、头像、性别和体重
     */
    public static class ModifyUser {
        @SerializedName("id")
        public String userId;
        @SerializedName("nickName")
        public String nickName;
        @SerializedName("avatarUrl")
        public String avatarUrl;
        @SerializedName("gender")
        public String gender;
        @SerializedName("weight")
        public double weight;

        public ModifyUser(RUser user) {
            // Reads every field straight from user, so a null user throws NullPointerException.
            userId = user.userId;
            nickName = user.nickName;
            avatarUrl = user.avatarUrl;
            gender = user.gender;
            weight = user.weight;
        }

        /**
         * 修改成功后写回登录用户
         */
        public void updateUserInfo(RUser user) {
            // userId is not written back, so the target keeps its own id.
            user.nickName = nickName;
            user.avatarUrl = avatarUrl;
            user.gender = gender;
            user.weight = weight;
        }
    }

    /**
     * 第三方登录：按平台填入对应的 key
     */
    public static class ThirdUser {
        @SerializedName("qqKey")
        public String qqKey;
        @SerializedName("weiboKey")
        public String weiboKey;
        @SerializedName("weixinKey")
        public String weixinKey;
        @SerializedName("nickName")
        public String nickName;
        @SerializedName("avatarUrl")
        public String avatarUrl;

        public ThirdUser(Platform platform) {
            ShareManager.ShareUserInfo info = ShareManager.getUserInfo(platform);
            String name = platform.getName();
            // Exactly one key is filled with the platform's user id. QQ and SinaWeibo are matched
            // by name, every other platform goes to weixinKey, and the other two keys stay null.
            if (QQ.NAME.equals(name)) {
                qqKey = info.userId;
            } else if (SinaWeibo.NAME.equals(name)) {
                weiboKey = info.userId;
            } else {
                weixinKey = info.userId;
            }
            // Nickname and avatar come from the platform profile, whichever platform it is.
            nickName = info.userName;
            avatarUrl = info.userIcon;
        }
    }
}
