/*
 * Gson model of a signed-in user, also parcelable through Parceler. It has helpers for detecting
 * third-party login and picking the gender icon, and its identity is defined by userId alone.
 */
package com.talmeno.run.data.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talmeno.run.R;

import org.parceler.Parcel;

/**
 * 用户信息
 */
@Parcel
public class RUser {

    @SerializedName("id")
    public String userId;
    @SerializedName("token")
    public String token;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    /* "male" 或 "female" */
    @SerializedName("gender")
    public String gender;
    @SerializedName("weight")
    public double weight;
    @SerializedName("phone")
    public String phoneNo;
    @SerializedName("qqKey")
    public String qqKey;
    @SerializedName("weiboKey")
    public String weiboKey;
    @SerializedName("weixinKey")
    public String weixinKey;

    /**
     * 是否第三方登录：绑定了任一第三方账号
     */
    public boolean isThirdLogin() {
        return !TextUtils.isEmpty(qqKey) || !TextUtils.isEmpty(weiboKey) || !TextUtils.isEmpty(weixinKey);
    }

    public int getGenderIconResId() {
        // Any value other than exactly "female", including null, gets the male icon.
        return "female".equals(gender) ? R.drawable.r_icon_gender_female : R.drawable.r_icon_gender_male;
    }

    /**
     * 同一用户：userId 相同
     */
    @Override
    public boolean equals(Object obj) {
        // A null userId never compares equal. hashCode maps it to 0, so equal users still share a
        // hash.
        return obj instanceof RUser && userId != null && userId.equals(((RUser) obj).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String toString() {
        // Only userId and nickName are included; token, phone and platform keys are left out.
        return "RUser{userId='" + userId + "', nickName='" + nickName + "'}";
    }
}
