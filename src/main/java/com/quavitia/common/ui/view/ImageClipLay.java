/*
 * Inflated panel that shows an image for cropping and saves the chosen region as a JPEG. Callers
 * chain setCropSize, setClipListener and setSource. The listener should be set before setSource,
 * because a decode failure is reported to it at once. The crop button takes the clipped bitmap
 * from the image view, scales it to the crop size and writes it under clipBasePath. It then calls
 * onClipped with the bitmap and full path, or onError if saving fails.
 */
package com.quavitia.common.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.quavitia.common.R;
import com.quavitia.common.util.FileUtils;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.UiUtils;

import java.io.File;

@SuppressWarnings("unused") public class ImageClipLay extends FrameLayout {
    public ImageClipLay(Context context) {
        super(context);
        init(context);
    }

    private Context context;

    private JClipImageView clipImageView;
    private JClipFrameView clipFrameView;

    private String imagePath, clipBasePath;
    private Bitmap bitmap;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.j_clip_content_lay, this, true);
        this.context = context;

        clipImageView = (JClipImageView) findViewById(R.id.j_clip_img_view);
        clipFrameView = (JClipFrameView) findViewById(R.id.j_clip_frame_view);

        View btnCrop = findViewById(R.id.j_clip_btn_crop);
        UiUtils.setClickWithFeedback(btnCrop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });

        View btnCancel = findViewById(R.id.j_clip_btn_cancel);
        UiUtils.setClickWithFeedback(btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clipListener) clipListener.onCancel();
            }
        });
    }

    /** 裁剪比例 */
    private int cropWidth, cropHeight;

    /**
     * 裁剪区域大小
     *
     * @param width  裁剪宽度
     * @param height 裁剪高度
     */
    public ImageClipLay setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        // If either side is zero or negative, the frame is square; otherwise, for example, 400 by
        // 300 gives an aspect of about 1.33.
        double ratio = width > 0 && height > 0 ? (double) width / height : 1;
        clipImageView.setClipFrame(clipFrameView, ratio);

        return this;
    }

    public interface ClipListener {
        void onClipped(Bitmap destBitmap, String savedPath);

        void onError(String imagePath);

        void onCancel();
    }

    private ClipListener clipListener;

    /**
     * 裁剪回调
     *
     * @param l 裁剪回调
     */
    public ImageClipLay setClipListener(ClipListener l) {
        this.clipListener = l;
        return this;
    }

    /** 操作源 */
    public ImageClipLay setSource(String imagePath, String clipBasePath) {
        this.imagePath = imagePath;
        this.clipBasePath = clipBasePath;

        // The check comes after both fields are stored, so imagePath is kept even when this
        // throws.
        if (TextUtils.isEmpty(clipBasePath))
            throw new IllegalArgumentException("clipBasePath can not be null.");

        try {
            File file = new File(clipBasePath);
            if (!file.exists()) //noinspection ResultOfMethodCallIgnored
                file.mkdirs();

            // Decoding is sampled to the screen size less statusBarHeight. statusBarHeight stays 0
            // until the window first gains focus, so an early call uses the full screen height.
            bitmap = BitmapUtils.decodeSampledBitmap(this.imagePath, UiUtils.getDisplayMetrics().widthPixels,
                    UiUtils.getDisplayMetrics().heightPixels - statusBarHeight);
        } catch (Exception e) {
            LogUtils.logDebug("bitmap decode error = " + e);
            e.printStackTrace();
            bitmap = null;
        }

        if (null != bitmap) {
            clipImageView.setImageBitmap(bitmap);
        } else {
            if (null != clipListener) clipListener.onError(imagePath);
        }

        return this;
    }

    private int statusBarHeight;

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            View origView = window.findViewById(Window.ID_ANDROID_CONTENT);
            // The content view's top offset within its parent is used as the status bar height.
            statusBarHeight = origView.getTop();
        }
    }

    private void cropAndSave() {
        // Without a base path the click does nothing, so no callback fires.
        if (!TextUtils.isEmpty(clipBasePath)) {
            bitmap = clipImageView.getClippedBitmap();
            // The bitmap field now holds the scaled result, replacing the decoded source.
            bitmap = BitmapUtils.scaleBitmap(bitmap, cropWidth, cropHeight);

            String basePath;
            // One trailing slash is removed so the path joins with a single separator: "/a/clip/"
            // plus the name gives "/a/clip/tmp_clip_<millis>.jpg".
            if (clipBasePath.endsWith("/")) {
                basePath = clipBasePath.substring(0, clipBasePath.length() - 1);
            } else {
                basePath = clipBasePath;
            }
            // Milliseconds in the name keep successive crops from overwriting one another unless
            // two land in the same millisecond.
            String fileName = "tmp_clip_" + System.currentTimeMillis() + ".jpg";

            boolean saveSuccess = FileUtils.saveStreamToFile(BitmapUtils.bitmapToStream(bitmap), basePath, fileName);
            if (null != clipListener) {
                if (saveSuccess) {
                    clipListener.onClipped(bitmap, basePath + "/" + fileName);
                } else {
                    clipListener.onError(imagePath);
                }
            }
        }
    }
}
