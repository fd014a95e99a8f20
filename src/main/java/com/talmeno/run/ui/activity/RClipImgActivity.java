/*
 * Screen that crops the image named by the "img_path" extra to a 300 by 300 output. On success it
 * returns the saved file path under the same extra with RESULT_OK. An error or a cancel simply
 * finishes, leaving the default canceled result.
 */
package com.talmeno.run.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.talmeno.run.data.AppConfig;
import com.quavitia.common.ui.view.ImageClipLay;

/**
 * 头像裁剪：裁剪 "img_path" 的图片，以 "img_path" 返回裁剪后的文件
 */
public class RClipImgActivity extends BaseActivity implements ImageClipLay.ClipListener {

    /* 头像输出边长 */
    private static final int AVATAR_SIZE = 300;

    private ImageClipLay clipLay;

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public View getContentView() {
        clipLay = new ImageClipLay(this);
        return clipLay;
    }

    @Override
    public void initViews() {
        // clipLay is created in getContentView, so that method has to have run before initViews
        // for this call to work.
        clipLay.setCropSize(AVATAR_SIZE, AVATAR_SIZE).setClipListener(this);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        String path = intent.getStringExtra("img_path");
        // An absent or empty path returns true without setting a source, the same value the other
        // activities here return when required data is missing.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        clipLay.setSource(path, AppConfig.Dirs.picsDir);
        return false;
    }

    @Override
    public void onClipped(Bitmap destBitmap, String savedPath) {
        // The result reuses the "img_path" key, so callers read the cropped file under the name
        // they sent.
        setResult(RESULT_OK, new Intent().putExtra("img_path", savedPath));
        finish();
    }

    @Override
    public void onError(String imagePath) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
