/*
 * Debug logging stays off until configure enables it. Each message is prefixed with the caller's
 * simple class name, method and line number, and logStack appends the current thread's stack.
 */
package com.quavitia.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	private static String tag = "JLog";
	private static boolean enabled = false;

	private static String buildLogMessage(boolean logStack, String message) {
		// Index 0 is buildLogMessage and 1 is logDebug, logFormat or logStack, so 2 is their
		// caller. Calling buildLogMessage from any other depth would report the wrong frame.
		StackTraceElement ste = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		StackTraceElement[] stackTrace = Thread.currentThread()
				.getStackTrace();
		StringBuilder sb = new StringBuilder();
		String className = ste.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		sb.append(className)
		.append(".").append(ste.getMethodName()).append("(): [")
		.append(ste.getLineNumber() + "] ").append(message).append("\n");
		if (logStack) {
			for (StackTraceElement element : stackTrace) {
				sb.append(element).append("\n");
			}
		}
		return sb.toString();
	}

	public static void logDebug(String message) {
		if (enabled) {
			Log.d(tag, buildLogMessage(false, message));
		}
	}

	public static void logFormat(String formatString, Object... args) {
		if (enabled) {
			// String.format runs only when enabled, so disabled logging skips the formatting.
			Log.d(tag, buildLogMessage(false, String.format(formatString, args)));
		}
	}

	public static void logStack() {
		if (enabled) {
			Log.d(tag, buildLogMessage(true, ""));
		}
	}

	public static void configure(String logTag, boolean enabledFlag) {
		// An empty tag keeps the previous one; the flag is always applied.
		if (!TextUtils.isEmpty(logTag)) {
			tag = logTag;
		}
		enabled = enabledFlag;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
