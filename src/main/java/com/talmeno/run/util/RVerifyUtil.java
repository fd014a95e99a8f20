/*
 * Validates phone, password and verification-code input, returning an empty string when valid or a
 * localized tip otherwise; each checks null or empty first.
 */
package com.talmeno.run.util;

import android.text.TextUtils;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.quavitia.common.util.PhoneUtils;

/**
 * 输入校验：通过时返回空串，否则返回要显示的提示
 */
public class RVerifyUtil {
    /* 密码最短长度 */
    private static final int PWD_MIN_LEN = 6;

    public static String verifyPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return tip(R.string.r_tips_phone_null);
        }
        // The format rules live in PhoneUtils.isPhoneNumber.
        return PhoneUtils.isPhoneNumber(phone) ? "" : tip(R.string.r_tips_phone_invalid);
    }

    public static String verifyPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return tip(R.string.r_tips_pwd_null);
        }
        // Length is the only password rule: "12345" fails, "123456" passes.
        return pwd.length() < PWD_MIN_LEN ? tip(R.string.r_tips_pwd_short) : "";
    }

    public static String verifyVerifyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return tip(R.string.r_tips_verify_code_null);
        }
        // Digits of any count pass; "12a" fails.
        return TextUtils.isDigitsOnly(code) ? "" : tip(R.string.r_tips_verify_code_invalid);
    }

    private static String tip(int resId) {
        return RApp.getInstance().getString(resId);
    }
}
