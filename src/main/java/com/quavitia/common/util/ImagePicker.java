/*
 * Starts a camera capture or an image pick in another app and turns the result into a file-system
 * path. takePhoto first makes a timestamped path under the temporary directory and passes it as
 * the capture output, so after the result the caller reads getTmpFilePath rather than the returned
 * intent. pickImage tries a gallery picker, then a content chooser, and shows a toast if neither
 * app exists. getPathFromIntent resolves the returned Uri through document, content or file rules,
 * querying the media _data column where needed. Both entry points need mounted external storage
 * and show a toast otherwise.
 */
package com.quavitia.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavitia.common.R;

import java.io.File;

/**
 * pick image from camera(phone) or picture album(phone). use in {@link Activity#onActivityResult(int, int, Intent)}.
 */
public class ImagePicker {

    /**
     * Directory for camera output; it may end with one slash because createTmpFile strips one
     * trailing slash.
     */
    private String tmpDirPath;
    /**
     * Set by each successful createTmpFile call; stays null until the first takePhoto gets that
     * far.
     */
    private String tmpFilePath;
    private File tmpFile;
    private Activity activity;

    /**
     * The context must be an Activity, since results come back through its startActivityForResult;
     * any other Context fails the cast with ClassCastException.
     */
    public ImagePicker(Context context, String tmpDirPath) {
        activity = (Activity) context;
        this.tmpDirPath = tmpDirPath;
        // An empty or null directory is rejected, after the field has already been assigned.
        if (TextUtils.isEmpty(tmpDirPath)) {
            throw new IllegalArgumentException("tmpPicPath can not be null.");
        }
    }

    public String getTmpFilePath() {
        return tmpFilePath;
    }

    /**
     * get filePath from onActivityResult() intent.
     *
     * @param data intent from onActivityResult.
     * @return file path.
     */
    public String getPathFromIntent(Intent data) {
        // data must be non-null; the returned path is null when the Uri matches none of the rules
        // in getPathFromUri.
        Uri selectedImageUri = data.getData();
        return getPathFromUri(selectedImageUri);
    }

    /**
     * Shows a toast and starts nothing when the device reports no camera or no app handles the
     * capture intent; if storage is not mounted, the storage toast is shown instead.
     */
    public void takePhoto(int requestCode) {
        PackageManager pm = activity.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showNoCameraToast();
        } else if (createTmpFile()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file itself is not created here; the camera app writes to this path.
            Uri imgURI = Uri.fromFile(tmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgURI);
            intent.putExtra("return-data", false);//no 'data' extra info

            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException exception) {
                showNoCameraToast();
            }
        }
    }

    private void showNoCameraToast() {
        UiUtils.showToast(R.string.j_notice_no_camera, false);
    }

    public void pickImage(int requestCode) {
        // Storage must be mounted even though picking writes no temporary file.
        if (ensureTmpDir()) {
            // try open system album activity.
            if (!pickFromGallery(requestCode)) {
                // if failed, then open file browser.
                if (!pickFromFileBrowser(requestCode)) {
                    // failed again?
                    UiUtils.showToast(R.string.j_notice_no_system_album, false);
                }
            }
        }
    }

    private boolean createTmpFile() {
        if (ensureTmpDir()) {
            // Example: '/sdcard/app/' becomes '/sdcard/app', giving
            // '/sdcard/app/tmp_pic_<millis>.jpg'; a new name on each call keeps earlier photos
            // from being overwritten.
            String dirPath = tmpDirPath.endsWith("/") ? tmpDirPath.substring(0, tmpDirPath.length() - 1) : tmpDirPath;
            tmpFilePath = dirPath + "/tmp_pic_" + System.currentTimeMillis() + ".jpg";
            tmpFile = new File(tmpFilePath);
            return true;
        }
        return false;
    }

    private boolean pickFromGallery(int requestCode) {
        boolean ret = false;
        Intent intent;
        // ACTION_PICK on the external images collection opens a gallery-style picker; a true
        // result means an activity started, not that an image was chosen.
        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        try {
            activity.startActivityForResult(intent, requestCode);
            ret = true;
        } catch (ActivityNotFoundException ignored) {
        }
        return ret;
    }

    private boolean checkSdCard() {
        if (!FileUtils.isExternalStorageMounted()) {
            UiUtils.showToast(R.string.j_notice_no_sdcard);
            return false;
        }
        return true;
    }

    private boolean ensureTmpDir() {
        if (!checkSdCard()) {
            return false;
        } else {
            // mkdirs also creates missing parent directories; an existing directory is left as it
            // is.
            File tmpFileDir = new File(tmpDirPath);
            if (!tmpFileDir.exists()) {
                tmpFileDir.mkdirs();

            }
        }
        return true;

    }

    /**
     * No photo and album application.
     *
     * @return ret false is failed, otherwise true.
     */
    private boolean pickFromFileBrowser(int requestCode) {
        boolean ret = false;
        LogUtils.logDebug("no system album, open file browser.");
        // ACTION_GET_CONTENT wrapped in a chooser lets any app that serves images answer, such as
        // a file manager.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, null);
        try {
            activity.startActivityForResult(chooser, requestCode);
            ret = true;
        } catch (ActivityNotFoundException ignored) {
            // no file browser installed.
        }
        return ret;
    }

    /**
     * convert from {@link Intent#getData()} to path.
     *
     * @param uri uri.
     * @return file path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromUri(Uri uri) {
        String filePath = null;
        if (uri != null) {
            // Document Uris exist only from API 19; older versions fall through to the scheme
            // checks.
            final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // DocumentProvider
            if (isKitKat && DocumentsContract.isDocumentUri(activity, uri)) {
                if (isExternalStorageUri(uri)) {
                    // ExternalStorageProvider
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // Document ids here look like 'primary:DCIM/a.jpg'; only the primary volume
                    // maps to a path, so other volumes leave filePath null.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsUri(uri)) {
                    // DownloadsProvider
                    final String id = DocumentsContract.getDocumentId(uri);
                    try {
                        // The downloads document id is read as a numeric row id in the public
                        // downloads table, whose _data column holds the path.
                        final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        filePath = queryDataColumn(contentUri, null, null);
                    } catch (NumberFormatException e) {
                        // An id that is not numeric has no public downloads row; the path stays null.
                    }
                } else if (isMediaUri(uri)) {
                    // MediaProvider
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    // Example: docId 'image:42' selects the images table and queries the row with
                    // _id 42; types other than image, video and audio leave contentUri null.
                    if ("image".equals(type)) {
                        contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{split[1]};

                    filePath = queryDataColumn(contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // MediaStore (and general)

                // Return the remote address
                if (isGooglePhotosUri(uri))
                    return uri.getLastPathSegment();

                // Other content Uris are queried directly for their _data column, while Google
                // Photos Uris above return their last path segment instead of a local path.
                filePath = queryDataColumn(uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // file Uris already carry the path; any other scheme leaves the result null.
                filePath = uri.getPath();
            }
        }

        return filePath;
    }

    /**
     * Returns the _data value of the first matching row, or null when the provider returns no
     * cursor or no rows; the finally block closes the cursor on every path, including when
     * getColumnIndexOrThrow throws.
     */
    private String queryDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * These authority checks decide which branch of getPathFromUri decodes a document Uri.
     */
    private boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    private boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    private boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
