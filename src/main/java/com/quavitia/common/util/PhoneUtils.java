/*
 * Accepts only a string of exactly eleven ASCII digits with no spaces, signs or separators. Null
 * or empty input gives false.
 */
package com.quavitia.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
	public static boolean isPhoneNumber(String str) {
		String pattern = "^\\d{11}$";
		return matchesPattern(str, pattern);
	}
	
	private static boolean matchesPattern(String str, String pattern) {
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(pattern)) {
			return false;
		}
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}
}
