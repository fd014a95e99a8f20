package com.talmeno.run.data.upload;

import android.text.TextUtils;

import com.d.a.d.h;
import com.d.a.d.i;
import com.d.a.d.k;
import com.d.a.d.l;
import com.d.a.e.b_2;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.quavitia.common.util.LogUtils;

import java.io.File;

import org.json.JSONObject;

public class QiniuUploader {

    public static boolean uploadFile(final String token,
                                     final String domain,
                                     final String fileToUpload,
                                     final String uploadKey,
                                     UploadListener listener) {
        boolean isQueued = false;
        if (!TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(domain)
                && !TextUtils.isEmpty(fileToUpload)) {
            if (uploadManager == null) {
                uploadManager = new k();
            }
            File fileData = new File(fileToUpload);
            final UploadListener callback = listener;

            l option = new l(null, null, false,
                    new i() {
                        @Override
                        public void a(String fileKey, final double percent) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(percent);
                                    }
                                }
                            });
                        }
                    }, null);
            uploadManager.a(fileData, uploadKey, token,
                    new h() {
                        @Override
                        public void a(String key,
                                                 com.d.a.c.h info,
                                                 JSONObject response) {
                            if (info.d()) {
                                LogUtils.logFormat("qiniu_upload: success json = %s", new Object[]{response});
                                if (callback != null) {
                                    callback.onSuccess(domain + "/" +uploadKey);
                                }
                            } else {
                                LogUtils.logDebug("qiniu_upload: failed--> " + info.toString());
                                if (callback != null) {
                                    callback.onFailure(RApp.getInstance().getString(R.string.r_qiniu_upload_file_failed));
                                }
                            }
                        }
                    }, option);
            isQueued = true;
        }
        return isQueued;
    }

    private static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            b_2.a(runnable);
        }
    }

    private static k uploadManager = null;

    public interface UploadListener {
        void onProgress(double percent);
        void onFailure(String error);
        void onSuccess(String url);
    }
}
