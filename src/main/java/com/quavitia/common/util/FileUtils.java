/*
 * Copies between streams, saves a stream to a file, measures folder sizes and reports external
 * storage state. saveStreamToFile creates the directory if needed and copies through copyStream,
 * which wraps the 4 KB loop in copyStreamLong. The copy methods close neither stream;
 * saveStreamToFile closes only its own output.
 */
package com.quavitia.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
	/**
	 * Returns -1 when more than Integer.MAX_VALUE bytes were copied; the data is still fully
	 * written.
	 */
	public static int copyStream(InputStream from, OutputStream to)
			throws IOException {
		long size = copyStreamLong(from, to);
		if (size > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) size;
	}

	/**
	 * Walks the tree breadth-first with a queue instead of recursion, adding each entry's length()
	 * and queueing subdirectories. A plain file returns its own length, and null or a missing path
	 * returns 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		if (dir != null && dir.exists()) {
			if (dir.isDirectory()) {
				List<File> files = new LinkedList<File>();
				files.add(dir);
				while (!files.isEmpty()) {
					File currentFile = files.remove(0);
					if (currentFile.exists()) {
						File[] subFiles = currentFile.listFiles();
						if (subFiles != null && subFiles.length != 0) {
							for (File file : subFiles) {
								size += file.length();
								if (file.isDirectory()) {
									files.add(file);
								}
							}
						}
					}
				}
			} else {
				size = dir.length();
			}
		}
		return size;
	}

	/**
	 * When storage is mounted this is the external storage root itself, not an app-specific
	 * folder; otherwise it is the app's internal cache directory.
	 */
	public static String getDiskCachePath(Context context) {
		String cachePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cachePath = Environment.getExternalStorageDirectory()
					.toString();
		} else {
			cachePath = context.getCacheDir().getAbsolutePath();
		}
		return cachePath;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean saveStreamToFile(InputStream in, String directoryPath, String fileName) {
		if (TextUtils.isEmpty(directoryPath) || TextUtils.isEmpty(fileName)) {
			return false;
		}
		if (in == null) {
			return false;
		}
		
		File destDir = new File(directoryPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		BufferedOutputStream out = null;
		try {
			// FileOutputStream opens without append, so an existing file is truncated.
			File targetFile = new File(directoryPath + File.separator + fileName);
			out = new BufferedOutputStream(
					new FileOutputStream(targetFile));
			copyStream(in, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static long copyStreamLong(InputStream from, OutputStream to)
			throws IOException {
		final int MAX_BYTES_BUFFER_SIZE = 4096;
		byte[] buffer = new byte[MAX_BYTES_BUFFER_SIZE];
		int read;
		long size = 0;
		while (-1 != (read = from.read(buffer))) {
			to.write(buffer, 0, read);
			size += read;
		}
		return size;
	}
}
