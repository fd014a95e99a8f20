/*
 * Lets the logged-in user edit avatar, nickname, gender and weight and save them. checkIntent
 * copies the session user into a working RUser and fills the form. It then attaches text watchers
 * so every edit runs updateConfirmButton, which writes the form back into that copy and enables or
 * disables the confirm button. Gender comes back through onItemSelected and a newly picked image
 * path through onImagePicked. On confirm, a picked image is first uploaded with a Qiniu token and
 * its URL stored as avatarUrl; only then is modifyUser sent, and its success closes the screen.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Intent;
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
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.NumberUtils;
import com.quavitia.common.util.UiUtils;

import java.util.Arrays;
import java.util.UUID;

public class RModifyInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ListChooseDialog.ItemSelectListener, ImageChooseDialog.ImagePickListener {

    private ImageView avatarImage;
    private EditText nameEdit;
    private TextView genderText;
    private EditText weightEdit;
    private TextView errorTipsText;
    private TextView confirmButton;

    /**
     * Working copy of the session user: the form writes into it and it is sent as the modify
     * request, so this screen never writes to the session's own RUser object.
     */
    private RUser user;

    private ImageChooseDialog imagePicker;

    /**
     * Labels from r_gender_array; setGender treats index 1 as female and any other index as male,
     * so the array order must match that mapping.
     */
    private String[] genderArray;

    // 图片本地路径
    private String picPath;

    /**
     * Trims the ends, then removes every remaining ASCII space, inner ones included; for example "
     * Run ner " becomes "Runner". Other whitespace inside the text, such as a tab, is kept.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim().replaceAll(" ", "");
    }

    /**
     * fromFile selects the loader: true for a local path from the picker, which uses
     * loadImageByHeader, and false for the stored avatar URL, which uses loadImageByExtension.
     * Both pass r_bg_loading.
     */
    private void loadAvatar(String avatarUrl, boolean fromFile) {
        if (fromFile) {
            BitmapUtils.loadImageByHeader(this, avatarUrl, R.drawable.r_bg_loading).into(avatarImage);
        } else {
            BitmapUtils.loadImageByExtension(this, avatarUrl, R.drawable.r_bg_loading).into(avatarImage);
        }
    }

    /**
     * Maps position 1 to "female" and every other position to "male"; genderIndex must be a valid
     * index into genderArray. Once the watcher on genderText is attached, the setText here fires
     * afterTextChanged and so re-runs updateConfirmButton.
     */
    private void setGender(int genderIndex) {
        user.gender = genderIndex == 1 ? "female" : "male";
        genderText.setText(genderArray[genderIndex]);
    }

    /**
     * Re-reads the form into user and enables confirm when avatar, nickname, gender and a positive
     * weight are all present.
     */
    private void updateConfirmButton() {
        // The edits are the source of truth: nickname and weight are copied out of them on every
        // check, so user already holds the latest values by the time submitInfo runs.
        user.nickName = getTrimmedText(nameEdit);
        user.weight = NumberUtils.parseDoubleSafe(getTrimmedText(weightEdit));
        boolean enable = true;
        if (TextUtils.isEmpty(picPath) && TextUtils.isEmpty(user.avatarUrl)) {
            enable = false;
        }
        if (TextUtils.isEmpty(user.nickName)) {
            enable = false;
        }
        if (TextUtils.isEmpty(user.gender)) {
            enable = false;
        }
        // Written as a negation so that NaN, for which every comparison is false, also disables
        // the button, as do zero and negative weights.
        if (!(user.weight > 0)) {
            enable = false;
        }
        confirmButton.setEnabled(enable);
    }

    private void submitInfo() {
        // A non-empty picPath means a new image was picked. The upload must finish before
        // modifyUser so that the request carries the new avatarUrl.
        if (!TextUtils.isEmpty(picPath)) {
            // A random UUID gives each upload a distinct name; the same name is used both for the
            // token request and for the upload itself.
            final String fileName = UUID.randomUUID().toString() + ".jpg";
            RunApiClient.getInstance().getQiniuToken(new RReqCommon.GetQiniuToken(fileName), new ApiCallback(this) {
                @Override
                public void onBeforeLoad() {
                    UiUtils.showLoading(RModifyInfoActivity.this);
                    // Clears any error text left from an earlier attempt.
                    errorTipsText.setText("");
                }

                @Override
                public void onSuccess(Object data) {
                    uploadAvatar((RCommon.RQinuData) data);
                }

                public void uploadAvatar(RCommon.RQinuData data) {
                    QiniuUploader.uploadFile(data.token, data.domain, picPath, fileName, new QiniuUploader.UploadListener() {
                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onSuccess(String successUrl) {
                            LogUtils.logFormat("successUrl = %s", successUrl);
                            // Stored on the working copy just before modifyUser, which sends user
                            // as it stands.
                            user.avatarUrl = successUrl;
                            modifyUser();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // The loading indicator shown in onBeforeLoad is still up during the
                            // upload, so this failure path dismisses it, as the token failure path
                            // does.
                            UiUtils.dismissLoading();
                            errorTipsText.setText(errorMsg == null ? "" : errorMsg);
                        }
                    });

                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    UiUtils.dismissLoading();
                    errorTipsText.setText(errorMsg == null ? "" : errorMsg);
                }
            });
        } else {
            // No new image was picked, so the existing avatarUrl is sent unchanged.
            modifyUser();
        }
    }

    // 修改用户信息
    private void modifyUser() {
        RunApiClient.getInstance().modifyUser(new RReqUser.ModifyUser(user), new ApiCallback(this) {
            @Override
            public void onBeforeLoad() {
                UiUtils.showLoading(RModifyInfoActivity.this);
                errorTipsText.setText("");
            }

            @Override
            public void onSuccess(Object data) {
                // The screen closes only after the server accepts the change; on failure the form
                // stays filled so the user can retry.
                UiUtils.dismissLoading();
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                UiUtils.dismissLoading();
                errorTipsText.setText(errorMsg == null ? "" : errorMsg);
            }
        });
    }

    private void showGenderDialog() {
        // A new dialog is built on each tap, and the chosen position comes back through
        // onItemSelected.
        new ListChooseDialog()
                .setItems(Arrays.asList(genderArray))
                .setListener(this)
                .setActivity(this)
                .showDialog();
    }

    private void openImagePicker() {
        imagePicker.showDialog();
    }

    @Override
    public void onItemSelected(int position) {
        setGender(position);
    }

    @Override
    public void onImagePicked(String picPath) {
        LogUtils.logFormat("picPath = %s", picPath);
        // The preview loads from the local file at once, while the upload itself waits for
        // confirm.
        loadAvatar(picPath, true);
        // Stored before updateConfirmButton so that the avatar check sees the new path.
        this.picPath = picPath;
        updateConfirmButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateConfirmButton();
    }

    /**
     * Needs the views bound by initViews. When a user is logged in, it fills the form and returns
     * false; when none is, it returns true without touching the views.
     */
    @Override
    public boolean checkIntent(Intent intent) {
        if (UserSession.getInstance().isLoggedIn()) {
            RUser currentUser = UserSession.getInstance().getUser();
            user = new RUser();
            // Only these five fields are copied, and the modify request is built from this copy.
            user.userId = currentUser.userId;
            user.avatarUrl = currentUser.avatarUrl;
            user.nickName = currentUser.nickName;
            user.gender = currentUser.gender;
            user.weight = currentUser.weight;
            loadAvatar(user.avatarUrl, false);
            // Fields are filled before the watchers are attached so this setup does not trigger
            // afterTextChanged; updateConfirmButton is called once explicitly instead.
            nameEdit.setText(user.nickName == null ? "" : user.nickName);
            if (!TextUtils.isEmpty(user.gender)) {
                // Any stored gender other than "female" is shown as index 0.
                setGender("female".equals(user.gender) ? 1 : 0);
            }
            // A weight of zero or less leaves the field empty rather than showing 0.
            if (user.weight > 0) {
                weightEdit.setText(RCommonUtil.getWeightStr(user.weight));
            }
            updateConfirmButton();
            nameEdit.addTextChangedListener(this);
            genderText.addTextChangedListener(this);
            weightEdit.addTextChangedListener(this);
            return false;
        }
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_modify_info;
    }

    @Override
    public void initViews() {

        genderArray = getResources().getStringArray(R.array.r_gender_array);

        imagePicker = new ImageChooseDialog().setListener(this);
        imagePicker.setActivity(this);

        avatarImage = (ImageView) findViewById(R.id.modify_info_avatar);
        nameEdit = (EditText) findViewById(R.id.modify_info_edit_name);

        // The nickname input must match the pattern, which allows hyphen, underscore, ASCII
        // letters, digits and CJK ideographs U+4E00 to U+9FA5, and its length is capped by
        // createByteLengthFilter with 12.
        nameEdit.setFilters(new InputFilter[]{
                UiUtils.createRegexFilter("[-_a-zA-Z0-9\u4e00-\u9fa5]+"),
                UiUtils.createByteLengthFilter(12),
        });

        genderText = (TextView) findViewById(R.id.modify_info_gender_txt);
        weightEdit = (EditText) findViewById(R.id.modify_info_edit_weight);
        errorTipsText = (TextView) findViewById(R.id.modify_info_error_tips_txt);
        confirmButton = (TextView) findViewById(R.id.modify_info_confirm);

        weightEdit.setFilters(new InputFilter[]{
                UiUtils.createDecimalFilter(3, 2, 999.0),
        });

        UiUtils.setClickWithFeedback(findViewById(R.id.modify_info_avatar_container), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.modify_info_choose_gender), this);
        UiUtils.setClickWithFeedback(confirmButton, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to imagePicker; this is the only path by which the dialog
        // sees results arriving at this activity.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_info_avatar_container:
                openImagePicker();
                break;
            case R.id.modify_info_choose_gender:
                showGenderDialog();
                break;
            case R.id.modify_info_confirm:
                // The button is only enabled once updateConfirmButton's checks pass, so submitInfo
                // runs on a complete form.
                submitInfo();
                break;
            default:
                break;
        }
    }
}
