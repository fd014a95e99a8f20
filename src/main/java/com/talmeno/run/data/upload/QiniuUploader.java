/*
 * Uploads one local file through the Qiniu SDK and reports progress, success or failure to an
 * optional listener. uploadFile checks its inputs, creates the shared UploadManager the first time
 * it is needed, then queues the upload and returns at once. Progress callbacks are posted to the
 * main thread. On completion the listener gets either the public URL, built from domain and key,
 * or a fixed failure message.
 */
package com.talmeno.run.data.upload;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.quavitia.common.util.LogUtils;

import java.io.File;

import org.json.JSONObject;

public class QiniuUploader {

    /**
     * Returns true once the upload is queued, or false without calling the listener when token,
     * domain or file path is empty.
     */
    public static boolean uploadFile(final String token,
                                     final String domain,
                                     final String fileToUpload,
                                     final String uploadKey,
                                     UploadListener listener) {
        boolean isQueued = false;
        if (!TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(domain)
                && !TextUtils.isEmpty(fileToUpload)) {
            // The manager is created once and reused, so the host property is read only on the
            // first upload.
            if (uploadManager == null) {
                // 上传地址可由系统属性 run.qiniu.upload.host 指定，默认由 SDK 自行选择
                String upHost = System.getProperty("run.qiniu.upload.host");
                // With a host set, uploads go to that single host over plain HTTP. Without one,
                // the SDK's default configuration is used.
                uploadManager = TextUtils.isEmpty(upHost) ? new UploadManager() : new UploadManager(
                        new Configuration.Builder().zone(new FixedZone(new String[]{upHost})).useHttps(false).build());
            }
            File fileData = new File(fileToUpload);
            final UploadListener callback = listener;

            // The arguments are: no extra params, no MIME type, no CRC check, the progress
            // handler, and no cancellation signal.
            UploadOptions option = new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String fileKey, final double percent) {
                            // Posting to the main thread lets the listener update views. A null
                            // listener makes each post do nothing.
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
            // put returns right away, and the result arrives later in complete.
            uploadManager.put(fileData, uploadKey, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key,
                                                 ResponseInfo info,
                                                 JSONObject response) {
                            if (info.isOK()) {
                                LogUtils.logFormat("qiniu_upload: success json = %s", new Object[]{response});
                                if (callback != null) {
                                    // Example: domain "d" with uploadKey "a/b.jpg" reports
                                    // "d/a/b.jpg".
                                    callback.onSuccess(domain + "/" +uploadKey);
                                }
                            } else {
                                LogUtils.logDebug("qiniu_upload: failed--> " + info.toString());
                                if (callback != null) {
                                    // The listener gets only the string resource message. The
                                    // SDK's ResponseInfo details appear only in the debug log line
                                    // above.
                                    callback.onFailure(RApp.getInstance().getString(R.string.r_qiniu_upload_file_failed));
                                }
                            }
                        }
                    }, option);
            isQueued = true;
        }
        return isQueued;
    }

    /**
     * A null runnable is ignored.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            AsyncRun.runInMain(runnable);
        }
    }

    /**
     * Shared by every upload and created lazily in uploadFile.
     */
    private static UploadManager uploadManager = null;

    /**
     * Callers get progress through onProgress, a final URL through onSuccess, or a readable
     * message through onFailure.
     */
    public interface UploadListener {
        void onProgress(double percent);
        void onFailure(String error);
        void onSuccess(String url);
    }
}
