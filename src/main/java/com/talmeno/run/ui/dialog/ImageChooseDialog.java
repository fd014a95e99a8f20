/*
 * Lets the user take a photo or pick one from the album, sends the raw image on to the clip
 * screen, and reports the final path to a listener. The host must call setActivity, which builds
 * the ImagePicker, and must forward its onActivityResult here. Camera and album requests use codes
 * 2 and 3, and their results open the clip screen. A result with code 1 hands its img_path extra
 * to the listener.
 */
package com.talmeno.run.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.data.AppConfig;
import com.talmeno.run.ui.route.ActivityRouter;
import com.quavitia.common.ui.dialog.BaseDialogFragment;
import com.quavitia.common.util.ImagePicker;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.UiUtils;

/** 对话框:选择图片 */
public class ImageChooseDialog extends BaseDialogFragment {

  /**
   * Receives the final image path; when it is null, code 1 results are dropped.
   */
  private ImagePickListener listener;
  private ImagePicker chooser;

  /**
   * Passes the raw file to the clip screen instead of straight to the listener.
   */
  private void saveAvatarPath(String tmpFilePath) {
    ActivityRouter.getInstance().openClipImage(activity, tmpFilePath);
  }

  private void takeCamera() {
    // Dismissed first so the dialog is closed before the camera or album opens. A null picker
    // means setActivity was never called, and the tap then only closes the dialog.
    dismissDialog();
    if (null != chooser) {
      chooser.takePhoto(2);
    }
  }

  private void pickAlbum() {
    dismissDialog();
    if (null != chooser) {
      chooser.pickImage(3);
    }
  }

  @Override public Dialog buildDialog(FragmentActivity activity, Bundle arg) {
    View root = LayoutInflater.from(activity).inflate(R.layout.r_dialog_choose_img, null);
    UiUtils.setDebouncedClick(root, new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
      }
    });

    UiUtils.setClickWithFeedback(root.findViewById(R.id.choose_img_camera), new View.OnClickListener() {
      @Override public void onClick(View v) {
        takeCamera();
      }
    });

    UiUtils.setClickWithFeedback(root.findViewById(R.id.choose_img_album), new View.OnClickListener() {
      @Override public void onClick(View v) {
        pickAlbum();
      }
    });

    Dialog dialog = createDialog(activity, root);
    // Back cannot cancel the dialog; only a tap on the root or on a choice closes it.
    dialog.setCancelable(false);

    return dialog;
  }

  public ImageChooseDialog setListener(ImagePickListener listener) {
    this.listener = listener;
    return this;
  }

  @Override public void onActivitySet(FragmentActivity activity) {
    chooser = new ImagePicker(activity, AppConfig.Dirs.cameraPicsDir);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.logFormat("reqcode = %s, result code = %s, data = %s",
        requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored, so the current avatar stays as it is.
    if (Activity.RESULT_OK == resultCode) {
      switch (requestCode) {
        case 1: {
          if (null != listener) {
            listener.onImagePicked(data.getStringExtra("img_path"));
          }
          break;
        }
        case 2: {
          saveAvatarPath(chooser.getTmpFilePath());
          break;
        }
        case 3: {
          saveAvatarPath(chooser.getPathFromIntent(data));
          break;
        }
        default:
          break;
      }
    }
  }

  public interface ImagePickListener {
    void onImagePicked(String imgPath);
  }
}
