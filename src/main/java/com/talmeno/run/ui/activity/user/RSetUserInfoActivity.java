/*
 * Lets a logged-in user edit avatar, nickname, gender and weight, save them, and move on to the
 * home screen. checkIntent copies the session user into the user field and fills the form. From
 * then on, the text watchers and dialog callbacks keep that copy in step with the fields through
 * updateConfirmButton, which also decides whether confirm is enabled. On confirm, submitUserInfo
 * first uploads a newly picked picture, if there is one, and stores its URL on the copy. Only then
 * does it call modifyUser, so the save request carries a URL and not a local path.
 */
package com.talmeno.run.ui.activity.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RCommon;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.data.upload.QiniuUploader;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.dialog.ImageChooseDialog;
import com.talmeno.run.ui.dialog.ListChooseDialog;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.NumberUtils;
import com.quavitia.common.util.UiUtils;

import java.util.Arrays;
import java.util.UUID;

/** 设置个人信息 */
public class RSetUserInfoActivity extends BaseActivity
    implements View.OnClickListener, TextWatcher, ListChooseDialog.ItemSelectListener, ImageChooseDialog.ImagePickListener {

  /**
   * Shown in place of the avatar while there is no image to display; showAvatar switches between
   * the two views.
   */
  private ImageView cameraIcon;
  private ImageView avatarView;
  private EditText nameEdit;
  private TextView genderText;
  private EditText weightEdit;
  private TextView errorTipsText;
  private TextView confirmButton;

  /**
   * Labels loaded from r_gender_array; their positions are the indexes that setGender receives.
   */
  private String[] genderOptions;

  private ImageChooseDialog imageChooseDialog;

  /**
   * Local path of a picture picked on this screen. When set, it satisfies the avatar check and
   * triggers an upload on confirm. It is not cleared after uploading, so confirming again after a
   * failed save uploads the file again under a new random name.
   */
  private String picPath;

  /**
   * Working copy of the session user, built in checkIntent. nickName and weight are rewritten on
   * every form change, and avatarUrl after an upload.
   */
  private RUser user;

  /**
   * Trims the text, then removes every remaining ASCII space, so "a b " becomes "ab"; other
   * whitespace characters inside the text stay.
   */
  private String getTrimmedText(EditText editText) {
    return editText.getText().toString().trim().replaceAll(" ", "");
  }

  /**
   * A null or empty path shows the camera icon. Otherwise the avatar view is shown and loaded, and
   * the flag picks one loader for a local file and another for a remote URL.
   */
  private void showAvatar(String imgPath, boolean isLocalFile) {
    if (TextUtils.isEmpty(imgPath)) {
      cameraIcon.setVisibility(View.VISIBLE);
      avatarView.setVisibility(View.GONE);
    } else {
      cameraIcon.setVisibility(View.GONE);
      avatarView.setVisibility(View.VISIBLE);

      if (isLocalFile) BitmapUtils
          .loadImageByHeader(this, imgPath, R.drawable.r_bg_loading).into(avatarView);
      else BitmapUtils
          .loadImageByExtension(this, imgPath, R.drawable.r_bg_loading).into(avatarView);
    }
  }

  private void setGender(int index) {
    // Only index 1 maps to "female"; every other index is stored as "male", so the order of
    // r_gender_array must match. It is stored first, since the label's watcher validates the form.
    user.gender = 1 == index ? "female" : "male";
    genderText.setText(genderOptions[index]);
  }

  /**
   * Writes the current name and weight into the user copy. It then enables confirm only when there
   * is an avatar (a picked file or an existing URL), a non-empty name, a gender and a weight above
   * zero. Example: avatar and name set, gender male, weight field "0" parses to 0, so the button
   * stays disabled with the grey-white text colour.
   */
  private void updateConfirmButton() {
    user.nickName = getTrimmedText(nameEdit);
    user.weight = NumberUtils.parseDoubleSafe(getTrimmedText(weightEdit));
    boolean isEnabled = (!TextUtils.isEmpty(picPath) || !TextUtils.isEmpty(user.avatarUrl))
        && !TextUtils.isEmpty(user.nickName) && !TextUtils.isEmpty(user.gender) && user.weight > 0;
    confirmButton.setEnabled(isEnabled);
    confirmButton
        .setTextColor(ContextCompat.getColor(this, isEnabled ? R.color.r_gray : R.color.r_gray_white));
  }

  /**
   * With a picked file, a token is requested for a random UUID name ending in .jpg and the file is
   * uploaded with it. The returned URL becomes avatarUrl before modifyUser runs. Without a picked
   * file, the existing avatarUrl is sent unchanged.
   */
  private void submitUserInfo() {
    if (!TextUtils.isEmpty(picPath)) {
      final String fileName = UUID.randomUUID().toString() + ".jpg";
      RunApiClient.getInstance().getQiniuToken(
          new RReqCommon.GetQiniuToken(fileName),
          new ApiCallback(this) {
            @Override public void onBeforeLoad() {
              UiUtils.showLoading(RSetUserInfoActivity.this);
              errorTipsText.setText("");
            }

            // A failed token request hides the loading indicator and shows the message, leaving
            // the form editable for another try; a failed upload below does the same.
            @Override public void onFailed(int errCode, String errMsg) {
              UiUtils.dismissLoading();
              errorTipsText.setText(errMsg == null ? "" : errMsg);
            }

            @Override public void onSuccess(Object o) {
              onTokenReceived((RCommon.RQinuData) o);
            }

            public void onTokenReceived(final RCommon.RQinuData data) {
              QiniuUploader
                  .uploadFile(data.token, data.domain, picPath, fileName, new QiniuUploader.UploadListener() {
                    @Override public void onProgress(double percent) {

                    }

                    // The loading indicator is not dismissed here, because modifyUser continues
                    // the same submission.
                    @Override public void onSuccess(String successPicUrl) {
                      LogUtils.logFormat("successUrl = %s", successPicUrl);
                      user.avatarUrl = successPicUrl;
                      modifyUser();
                    }

                    @Override public void onFailure(String errMsg) {
                      UiUtils.dismissLoading();
                      errorTipsText.setText(errMsg == null ? "" : errMsg);
                    }
                  });
            }
          }
      );
    } else {
      modifyUser();
    }
  }

  /**
   * Sends the whole user copy. On success it opens home, lets the router redirect, and finishes
   * this screen so back does not return to the form.
   */
  private void modifyUser() {
    RunApiClient.getInstance().modifyUser(
        new RReqUser.ModifyUser(user),
        new ApiCallback(this) {
          @Override public void onBeforeLoad() {
            UiUtils.showLoading(RSetUserInfoActivity.this);
            errorTipsText.setText("");
          }

          @Override public void onFailed(int errCode, String errMsg) {
            UiUtils.dismissLoading();
            errorTipsText.setText(errMsg == null ? "" : errMsg);
          }

          @Override public void onSuccess(Object o) {
            UiUtils.dismissLoading();
            ActivityRouter.getInstance().openHome(RSetUserInfoActivity.this);
            ActivityRouter.getInstance().redirect(RSetUserInfoActivity.this);
            finish();
          }
        }
    );
  }

  private void showGenderDialog() {
    new ListChooseDialog().setItems(Arrays.asList(genderOptions)).setListener(this)
        .setActivity(this).showDialog();
  }

  private void showAvatarDialog() {
    imageChooseDialog.showDialog();
  }

  @Override public void onItemSelected(int index) {
    setGender(index);
  }

  /**
   * A picked image is displayed from the local file at once but is uploaded only when confirm is
   * pressed.
   */
  @Override public void onImagePicked(String imgPath) {
    LogUtils.logFormat("picPath = %s", imgPath);
    showAvatar(imgPath, true);

    this.picPath = imgPath;
    updateConfirmButton();
  }

  /**
   * Shared by the name, gender and weight watchers, so any edit re-validates the form.
   */
  @Override public void afterTextChanged(Editable s) {
    updateConfirmButton();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * For a logged-in user it fills the form and returns false; with no session it returns true.
   * Fields are copied one by one into a new RUser, so edits on this screen change that copy rather
   * than the session's object.
   */
  @Override public boolean checkIntent(Intent intent) {
    if (UserSession.getInstance().isLoggedIn()) {
      RUser user = UserSession.getInstance().getUser();
      this.user = new RUser();
      this.user.userId = user.userId;
      this.user.avatarUrl = user.avatarUrl;
      this.user.nickName = user.nickName;
      this.user.gender = user.gender;
      this.user.weight = user.weight;

      // The stored avatar is a remote URL, hence the false flag.
      showAvatar(this.user.avatarUrl, false);

      nameEdit.setText(this.user.nickName == null ? "" : this.user.nickName);
      // A stored "female" maps to index 1 and any other non-empty value to 0, mirroring the
      // mapping in setGender.
      if (!TextUtils.isEmpty(this.user.gender)) {
        setGender("female".equals(this.user.gender) ? 1 : 0);
      }
      if (this.user.weight > 0) {
        weightEdit.setText(RCommonUtil.getWeightStr(this.user.weight));
      }

      // Called directly because the watchers are attached only below; attaching them first would
      // also run validation once for each setText above.
      updateConfirmButton();

      nameEdit.addTextChangedListener(this);
      genderText.addTextChangedListener(this);
      weightEdit.addTextChangedListener(this);

      return false;
    } else {
      return true;
    }
  }

  @Override public int getContentLayoutId() {
    return R.layout.r_set_user_info;
  }

  @Override public void initViews() {
    // Loaded before either dialog or setGender can read it.
    genderOptions = getResources().getStringArray(R.array.r_gender_array);

    // The dialog needs the activity set so it can create its image picker; camera, album and clip
    // results reach it through onActivityResult below.
    imageChooseDialog = new ImageChooseDialog().setListener(this);
    imageChooseDialog.setActivity(this);

    cameraIcon = (ImageView) findViewById(R.id.set_info_camera);
    avatarView = (ImageView) findViewById(R.id.set_info_avatar);

    nameEdit = (EditText) findViewById(R.id.set_info_edit_name);
    // The name accepts only letters, digits, hyphen, underscore and CJK ideographs, and is further
    // limited by a byte-length filter of 12.
    nameEdit.setFilters(new InputFilter[] {
        UiUtils.createRegexFilter("[-_a-zA-Z0-9\u4e00-\u9fa5]+"),
        UiUtils.createByteLengthFilter(12)
    });

    genderText = (TextView) findViewById(R.id.set_info_gender_txt);
    weightEdit = (EditText) findViewById(R.id.set_info_edit_weight);
    errorTipsText = (TextView) findViewById(R.id.set_info_error_tips_txt);
    confirmButton = (TextView) findViewById(R.id.set_info_btn_confirm);

    weightEdit.setFilters(new InputFilter[] {
        UiUtils.createDecimalFilter(3, 2, 999.0)
    });

    UiUtils.setClickWithFeedback(findViewById(R.id.set_info_avatar_container), this);
    UiUtils.setClickWithFeedback(findViewById(R.id.set_info_choose_gender), this);
    UiUtils.setClickWithFeedback(confirmButton, this);
  }

  @Override public boolean isFullScreen() {
    return true;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so that camera, album and clip results reach the image dialog, which reports the
    // final path back through onImagePicked.
    imageChooseDialog.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.set_info_avatar_container:
        showAvatarDialog();
        break;
      case R.id.set_info_choose_gender:
        showGenderDialog();
        break;
      case R.id.set_info_btn_confirm:
        submitUserInfo();
        break;
      default:
        break;
    }
  }
}
