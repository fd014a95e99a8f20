/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack trace to a
 * timestamped ".ex" file in a given folder. It then hands the exception to whichever handler was
 * installed before. Calling install twice chains two file handlers.
 */
package com.quavitia.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler {
	public static void install(String logFolderPath) {
		Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    	Thread.setDefaultUncaughtExceptionHandler(new FileExceptionHandler(oldHandler, logFolderPath));
	}
	
	private static class FileExceptionHandler implements UncaughtExceptionHandler {
		private String logFolderPath;
		private UncaughtExceptionHandler defaultHandler;
		
		private FileExceptionHandler(UncaughtExceptionHandler defaultHandler, String path) {
			this.defaultHandler = defaultHandler;
			logFolderPath = path;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (!TextUtils.isEmpty(logFolderPath)) {
				try {
					File folder = new File(logFolderPath);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss", Locale.getDefault());
					String dateString = dateFormat.format(new Date());
					// The name is local time to the second, so two crashes in the same second
					// share a name and the later one replaces the earlier file.
					PrintStream out = new PrintStream(folder.getAbsolutePath() + "/" + dateString + ".ex");
					ex.printStackTrace(out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Delegating after the write keeps the platform's normal crash handling.
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
