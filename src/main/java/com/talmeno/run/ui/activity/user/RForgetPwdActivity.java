/*
 * Lets a user reset a forgotten password using a phone number, a verification code and a new
 * password. The code button calls sendVerifyCode and starts RVerifyCodeView's countdown when it
 * returns true. The confirm button runs submitResetPwd, which validates the input, checks the code
 * with the server and sends the reset only after that check succeeds. A TextWatcher on the phone
 * field keeps the verification view's phone number in step, and checkIntent can prefill that field
 * from the launching intent.
 */
package com.talmeno.run.ui.activity.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.view.RVerifyCodeView;
import com.talmeno.run.util.RVerifyUtil;
import com.quavitia.common.util.SystemUtils;
import com.quavitia.common.util.UiUtils;

/**
 * 忘记密码
 */
public class RForgetPwdActivity extends BaseActivity implements TextWatcher {
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private RVerifyCodeView verifyCodeView;

    /**
     * Trims the ends and then removes every space character inside, so " 138 0013 8000 " becomes
     * "13800138000"; the phone, code and password sent from this screen all pass through here.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim().replaceAll(" ", "");
    }

    /**
     * Returns true only when the phone passes validation and the device reports a network. The
     * caller starts the countdown from this value as soon as the request is issued, without
     * waiting for the server's reply.
     */
    private boolean sendVerifyCode() {
        String phoneNo = getTrimmedText(phoneEdit);
        String tips = RVerifyUtil.verifyPhone(phoneNo);

        // A non-empty tip means validation failed; it is toasted and no request is sent.
        if (!TextUtils.isEmpty(tips)) {
            UiUtils.showToast(tips);
            return false;
        } else {
            RReqUser.SendVerifyCode request = new RReqUser.SendVerifyCode(phoneNo);

            RunApiClient.getInstance().sendForgetVerifyCode(request, new ApiCallback(this) {
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    UiUtils.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object data) {

                }
            });

            return SystemUtils.isNetworkAvailable();
        }
    }

    /**
     * Nothing happens when local validation fails, because buildResetRequest has already toasted
     * the reason. A wrong code stops at the check and never reaches resetPwd.
     */
    private void submitResetPwd() {
        final RReqUser.RegOrResetPwd request = buildResetRequest();

        if (request != null) {
            hideKeyboard();

            RReqUser.CheckVerifyCode verifyCodeRequest = new RReqUser.CheckVerifyCode(
                    request.getPhoneNo(), request.getVerifyCode());

            RunApiClient.getInstance().checkForgetVerifyCode(verifyCodeRequest, new ApiCallback(this) {

                @Override
                public void onBeforeLoad() {
                    UiUtils.showLoading(RForgetPwdActivity.this);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    UiUtils.dismissLoading();
                    UiUtils.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    // This inner callback does not override onBeforeLoad, so the dialog opened for
                    // the check stays up across both calls. Each branch below must dismiss it.
                    RunApiClient.getInstance().resetPwd(request, new ApiCallback(RForgetPwdActivity.this) {
                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            UiUtils.dismissLoading();
                            UiUtils.showToast(errorMsg);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            UiUtils.dismissLoading();
                            UiUtils.showToast(R.string.r_tips_reset_pwd_success, true);
                            RForgetPwdActivity.this.finishWithoutAnimation();
                        }
                    });
                }
            });
        }
    }

    /**
     * Validates the phone, then the password, then the code, and toasts only the first failure.
     * Returns null if any check fails; otherwise returns a request built from the normalized
     * values.
     */
    private RReqUser.RegOrResetPwd buildResetRequest() {
        String phoneNo = getTrimmedText(phoneEdit);
        String pwd = getTrimmedText(pwdEdit);
        String verifyCode = getTrimmedText(verifyCodeEdit);

        RReqUser.RegOrResetPwd ret = null;
        String tips = RVerifyUtil.verifyPhone(phoneNo);
        if (!TextUtils.isEmpty(tips)) {
            UiUtils.showToast(tips);
        } else {
            tips = RVerifyUtil.verifyPwd(pwd);
            if (!TextUtils.isEmpty(tips)) {
                UiUtils.showToast(tips);
            } else {
                tips = RVerifyUtil.verifyVerifyCode(verifyCode);
                if (!TextUtils.isEmpty(tips)) {
                    UiUtils.showToast(tips);
                } else {
                    ret = new RReqUser.RegOrResetPwd(phoneNo, pwd, verifyCode);
                }
            }
        }

        return ret;
    }

    private void hideKeyboard() {
        UiUtils.hideKeyboard(this, phoneEdit);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_forget_pwd;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.forget_pwd_edit_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.forget_pwd_edit_verify_code);
        pwdEdit = (EditText) findViewById(R.id.forget_pwd_edit_pwd);
        verifyCodeView = (RVerifyCodeView) findViewById(R.id.forget_pwd_verify_code);

        verifyCodeView.setTxtColor(ContextCompat.getColor(this, R.color.r_gray_dark));
        UiUtils.setClickWithFeedback(verifyCodeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendVerifyCode()) {
                    verifyCodeView.startCountDown();
                }
            }
        });

        // Lets afterTextChanged forward each edit of the phone number to verifyCodeView.
        phoneEdit.addTextChangedListener(this);

        UiUtils.setClickWithFeedback(findViewById(R.id.forget_pwd_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResetPwd();
            }
        });
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // The phone_num extra prefills the field, so phoneEdit must already be bound by initViews.
        // An absent or empty extra leaves the field as it is.
        String phoneNum = intent.getStringExtra("phone_num");

        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }

        return false;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard whenever the screen finishes, whichever path triggers it.
        hideKeyboard();
        super.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Applies the same normalization as outgoing requests, so verifyCodeView holds the number
        // that would be sent.
        String phoneNo = getTrimmedText(phoneEdit);
        verifyCodeView.setPhone(phoneNo);
    }
}
