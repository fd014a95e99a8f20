/*
 * Decodes, rotates, scales and serializes bitmaps, builds Glide load requests, and clears or
 * measures the image cache in the background. File decoding takes two passes. A bounds-only decode
 * feeds calculateInSampleSize, then a full decode at that sample size goes to fixOrientation,
 * which rotates by the EXIF orientation tag through rotateBitmap. The Glide builders share
 * requestUrl or requestFile, one placeholder/error rule and createRequestListener, which adapts
 * Glide's listener to LoadListener. The cache methods use the application Context from AppConfig
 * and report back on the main thread through AsyncTask.
 */
package com.quavitia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavitia.common.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * Takes the smaller of the rounded height and width ratios, so the less-shrunk axis decides.
	 * Example: 4000x3000 into 1000x1000 gives widthRatio 4 and heightRatio 3, so 3.
	 */
	private static int calculateSampleSize(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight) {
		int inSampleSize;
		if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
			inSampleSize = 1;
		} else {
			final int heightRatio = Math.round((float) srcHeight / dstHeight);
			final int widthRatio = Math.round((float) srcWidth / dstWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// The guard replaces only negative values, so a ratio that rounds to 0 comes out as 0.
		// Example: 1200x400 into 1000x1000 gives min(1, 0) = 0. BitmapFactory treats any
		// inSampleSize below 1 as 1.
		return inSampleSize < 0 ? 1 : inSampleSize;
	}

	/**
	 * options must already hold outWidth/outHeight from an inJustDecodeBounds pass. A non-positive
	 * request returns 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		if (reqWidth <= 0 || reqHeight <= 0) {
			return 1;
		}

		int inSampleSize = 1;

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		// An image more than five times longer on one side than the other is sized against a fixed
		// 720x1280 box instead of the request. Example: 1000x8000 gives heightRatio 6 and
		// widthRatio 1, so 1.
		if (width > 5 * height || height > 5 * width) {
			inSampleSize = calculateSampleSize(width, height, 720, 1280);
		} else if (height / inSampleSize > reqWidth
				&& width / inSampleSize > reqHeight) {
			// inSampleSize is still 1 in the test above, so raw height is compared with reqWidth
			// and raw width with reqHeight. Example: 3000x4000 with 1080x1920 passes both, and
			// calculateSampleSize gives min(2, 3) = 2.
			inSampleSize = calculateSampleSize(width, height, reqWidth,
					reqHeight);
		}
		return inSampleSize;
	}

	/**
	 * Returns null for an empty path, for a file BitmapFactory cannot decode (fixOrientation
	 * passes null through), or when an OutOfMemoryError is caught. A non-positive width or height
	 * makes the screen size the target.
	 */
	public static Bitmap decodeSampledBitmap(String filePath,
			int requestedWidth, int requestedHeight) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		try {
			if (requestedWidth <= 0 || requestedHeight <= 0) {
				DisplayMetrics dm = UiUtils.getDisplayMetrics();
				requestedWidth = dm.widthPixels;
				requestedHeight = dm.heightPixels;

			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass fills only the out* fields without allocating pixels; its return value is
			// discarded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			options.inSampleSize = calculateInSampleSize(options,
					requestedWidth, requestedHeight);
			// Must be reset, or the second decode would again return no bitmap.
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);

			// EXIF is read again from the path because BitmapFactory does not apply the
			// orientation tag while decoding.
			bitmap = fixOrientation(filePath, bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Ignore bitmap not created.
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Only the 90, 180 and 270 rotation tags change the bitmap; flipped or other tags return it
	 * unchanged. An unreadable EXIF block or an out-of-memory rotation also returns the unrotated
	 * input. The source bitmap is not recycled here.
	 */
	public static Bitmap fixOrientation(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateBitmap(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateBitmap(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateBitmap(bitmap, 270);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Rotates about the centre, then shifts the result so the image fills a new ARGB_8888 bitmap.
	 * Example for 90 degrees on 400x300: the source origin lands at (350, -50),
	 * postTranslate(300-350, 0+50) moves it to (300, 0), and the canvas is 300x400.
	 */
	private static Bitmap rotateBitmap(Bitmap source, int degrees) {
		float destY = 0;
		Matrix matrix = new Matrix();
		// 按照给定的角度进行旋转，得到旋转的matrix
		matrix.setRotate(degrees, source.getWidth() / 2.0F,
				source.getHeight() / 2.0F);
		// 基于当前Matrix得到偏移后的matrix
		float destX;
		if (degrees == 90) {
			destX = source.getHeight();
		} else if (degrees == 180) {
			destX = source.getWidth();
			destY = source.getHeight();
		} else if (degrees == 270) {
			destY = source.getWidth();
			destX = 0;
		} else {
			destX = 0;
		}
		// values[2] and values[5] are the x and y translation of the rotate matrix, i.e. where the
		// source's top-left corner currently lands.
		float[] values = new float[9];
		matrix.getValues(values);
		matrix.postTranslate(destX - values[2], destY - values[5]);
		// A half turn keeps the sides; a quarter turn swaps them.
		Bitmap bmp = Bitmap.createBitmap(degrees == 180 ? source.getWidth() : source.getHeight(),
				degrees == 180 ? source.getHeight() : source.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(source, matrix, paint);
		return bmp;
	}

	/**
	 * Builds but does not start a request, decoded as ARGB_8888 with no crossfade and with both
	 * source and result cached on disk. targetSize is passed to placeholder and error, which take
	 * a drawable resource id in Glide; 0 or less sets neither.
	 */
	public static BitmapRequestBuilder<String, Bitmap> loadBitmap(
			Context context, String url, int targetSize,
			LoadListener<String, Bitmap> loadListener) {
		BitmapRequestBuilder<String, Bitmap> req = requestUrl(context, url)
				.asBitmap().format(DecodeFormat.PREFER_ARGB_8888).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		if (targetSize > 0) {
			req.placeholder(targetSize).error(targetSize);
		}
		if (loadListener != null) {
			req.listener(createRequestListener(loadListener));
		}
		return req;
	}

	private static DrawableTypeRequest<String> requestUrl(Context context,
			String url) {
		return Glide.with(context).load(url);
	}

	private static DrawableTypeRequest<File> requestFile(Context context,
			String path) {
		return Glide.with(context).load(new File(path));
	}

	/**
	 * Fed by createRequestListener. Model is the URL string or File the request was built from.
	 */
	public static interface LoadListener<Model, Res> {
		public void onResourceReady(Res resource, Model model);

		public void onLoadFailed(Exception e, Model model);
	}

	public interface ClearCacheCallback {
		void onClearComplete();
	}

	public interface CacheSizeCallback {
		void onGetSize(long size);
	}

	/**
	 * Both callbacks return false so Glide still does its own handling: it shows the error
	 * drawable on failure and sets the resource on the target on success.
	 */
	private static <Model, Res> RequestListener<Model, Res> createRequestListener(
			final LoadListener<Model, Res> listener) {
		return new RequestListener<Model, Res>() {

			@Override
			public boolean onException(Exception e, Model model,
					Target<Res> target, boolean isFirstResource) {
				if (listener != null) {
					listener.onLoadFailed(e, model);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(Res resource, Model model,
					Target<Res> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				if (listener != null) {
					listener.onResourceReady(resource, model);
				}
				return false;
			}
		};
	}

	/**
	 * Re-encodes as JPEG at quality 100 in memory, so alpha is dropped and the whole encoding is
	 * held in one byte array. A null bitmap returns null.
	 */
	public static InputStream bitmapToStream(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream bais = new ByteArrayInputStream(
				baos.toByteArray());
		return bais;
	}

	// 后台清除磁盘缓存，完成后在主线程清除内存缓存并回调
	public static void clearCache(final ClearCacheCallback callback) {
		// Glide requires clearDiskCache off the main thread and clearMemory on it, hence the split
		// between doInBackground and onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Glide.get(getContext()).clearDiskCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Glide.get(getContext()).clearMemory();
				if (callback != null) {
					callback.onClearComplete();
				}
			}
		}.execute();
	}

	/**
	 * Sums the bytes under Glide's default internal disk-cache folder on a background thread. Any
	 * exception or OutOfMemoryError leaves the size at 0, and the callback runs on the main
	 * thread.
	 */
	public static void getCacheSize(final CacheSizeCallback callback) {
		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				long size = 0;
				try {
					size = FileUtils.getFolderSize(new File(getContext().getCacheDir(), "image_manager_disk_cache"));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				return size;
			}

			@Override
			protected void onPostExecute(Long size) {
				if (callback != null) {
					callback.onGetSize(size);
				}
			}
		}.execute();
	}

	/**
	 * Chooses by the extension in the string alone, so nothing is read from disk and a URL works
	 * too.
	 */
	public static GenericRequestBuilder<?, ?, ?, ?> loadImageByExtension(
			Context context, String pathOrUrl, int targetSize) {
		if (isGifFile(pathOrUrl, false)) {
			return loadGif(context, pathOrUrl, targetSize, null);
		}
		return loadBitmap(context, pathOrUrl, targetSize, null);
	}

	/**
	 * 判断图片是否Gif，可根据文件头或url扩展名判断。
	 * @param path 文件路径
	 * @param fromFileHeader 是否根据文件头判断图片类型
	 */
	public static boolean isGifFile(String path, boolean fromFileHeader) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		if (!fromFileHeader) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(path);
			// The comparison ignores case, so ".GIF" also counts.
			return "gif".equalsIgnoreCase(ext);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 解析文件头获取图像类型，而不是将图像数据全部读入内存。
		BitmapFactory.decodeFile(path, opts);
		// A missing or undecodable file leaves outMimeType null, giving false.
		return "image/gif".equals(opts.outMimeType);
	}

	private static Context getContext() {
		return AppConfig.getContext();
	}

	/**
	 * Caches only the source bytes and skips transformations for GIFs. dontAnimate turns off the
	 * crossfade when the drawable is set; it does not stop GIF playback.
	 */
	public static GifRequestBuilder<String> loadGif(Context context, String gifUrl,
			int targetSize,
			LoadListener<String, GifDrawable> loadListener) {
		GifRequestBuilder<String> req = requestUrl(context, gifUrl).asGif()
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform();
		if (targetSize > 0) {
			req.placeholder(targetSize).error(targetSize);
		}
		if (loadListener != null) {
			req.listener(createRequestListener(loadListener));
		}
		return req;
	}
	
	/**
	 * Like loadGif but wraps a local path in a File, so the listener's model is that File.
	 */
	public static GifRequestBuilder<File> loadGifFile(Context context, String gifFilePath,
			int targetSize,
			LoadListener<File, GifDrawable> loadListener) {
		GifRequestBuilder<File> req = requestFile(context, gifFilePath).asGif()
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform();
		if (targetSize > 0) {
			req.placeholder(targetSize).error(targetSize);
		}
		if (loadListener != null) {
			req.listener(createRequestListener(loadListener));
		}
		return req;
	}

	/**
	 * File counterpart of loadBitmap, with the same decode, cache and placeholder settings.
	 */
	public static BitmapRequestBuilder<File, Bitmap> loadBitmapFromFile(
			Context context, String filePath, int targetSize,
			LoadListener<File, Bitmap> loadListener) {
		BitmapRequestBuilder<File, Bitmap> req = requestFile(context, filePath)
				.asBitmap().format(DecodeFormat.PREFER_ARGB_8888).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		if (targetSize > 0) {
			req.placeholder(targetSize).error(targetSize);
		}
		if (loadListener != null) {
			req.listener(createRequestListener(loadListener));
		}
		return req;
	}

	/**
	 * Reads the file header, so pathOrUrl must be a local file path. Both branches load through
	 * the File-based builders.
	 */
	public static GenericRequestBuilder<?, ?, ?, ?> loadImageByHeader(
			Context context, String pathOrUrl, int targetSize) {
		if (isGifFile(pathOrUrl, true)) {
			return loadGifFile(context, pathOrUrl, targetSize, null);
		}
		return loadBitmapFromFile(context, pathOrUrl, targetSize, null);
	}

	/**
	 * Stretches to exactly targetWidth x targetHeight without keeping the aspect ratio, with
	 * bilinear filtering. Example: 400x300 to 200x200 scales by 0.5 and 0.667. Null input returns
	 * null.
	 */
	public static Bitmap scaleBitmap(Bitmap srcBitmap, float targetWidth,
			float targetHeight) {
		if (srcBitmap == null) {
			return null;
		}
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		// 缩放图片的尺寸
		float scaleWidth = (float) targetWidth / w;
		float scaleHeight = (float) targetHeight / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
		Bitmap resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h,
				matrix, true);
		return resizeBitmap;
	}
}
