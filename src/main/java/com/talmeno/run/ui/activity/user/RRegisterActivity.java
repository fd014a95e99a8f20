/*
 * Registers a new account with a phone number, a verification code and a password, then logs in
 * automatically. The code button calls sendVerifyCode and starts RVerifyCodeView's countdown when
 * it returns true. The register button runs submitRegister, which checks the code, then calls
 * regOrResetPwd, then autoLogin; each step runs only from the success branch of the one before.
 * Validation and server errors go through showError into errorTipsView. A TextWatcher keeps the
 * verification view's phone number in step with the phone field.
 */
package com.talmeno.run.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.ui.view.RVerifyCodeView;
import com.talmeno.run.util.RVerifyUtil;
import com.quavitia.common.util.SystemUtils;
import com.quavitia.common.util.UiUtils;

public class RRegisterActivity extends BaseActivity implements TextWatcher {
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private RVerifyCodeView verifyCodeView;
    private TextView errorTipsView;

    /**
     * Trims the ends and then removes every space character inside, so " 138 0013 8000 " becomes
     * "13800138000"; every field sent from this screen goes through it.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim().replaceAll(" ", "");
    }

    /**
     * A null tip clears the error line; this is how successful steps remove a stale message.
     */
    private void showError(String tips) {
        errorTipsView.setText(tips == null ? "" : tips);
    }

    /**
     * Returns true only when the phone is valid and the device reports a network. The caller
     * starts the countdown as soon as the request is issued, without waiting for the server's
     * reply.
     */
    private boolean sendVerifyCode() {
        String phoneNo = getTrimmedText(phoneEdit);
        String tips = RVerifyUtil.verifyPhone(phoneNo);

        // Runs even when the phone is valid, so a passing check clears any earlier error.
        showError(tips);

        if (!TextUtils.isEmpty(tips)) {
            return false;
        } else {
            RReqUser.SendVerifyCode request = new RReqUser.SendVerifyCode(phoneNo);

            RunApiClient.getInstance().sendVerifyCode(request, new ApiCallback(this) {
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    showError(errorMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    showError(null);
                }
            });

            return SystemUtils.isNetworkAvailable();
        }
    }

    /**
     * Does nothing when validation fails, since buildRegisterRequest has already shown the reason.
     * The loading dialog opened in the first onBeforeLoad is not dismissed when registration
     * succeeds; autoLogin's callbacks dismiss it, so it stays visible through all three requests.
     */
    private void submitRegister() {
        final RReqUser.RegOrResetPwd request = buildRegisterRequest();

        if (request != null) {
            hideKeyboard();

            RReqUser.CheckVerifyCode verifyCodeRequest = new RReqUser.CheckVerifyCode(
                    request.getPhoneNo(), request.getVerifyCode());

            RunApiClient.getInstance().checkVerifyCode(verifyCodeRequest, new ApiCallback(this) {

                @Override
                public void onBeforeLoad() {
                    UiUtils.showLoading(RRegisterActivity.this);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    UiUtils.dismissLoading();
                    showError(errorMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    showError(null);
                    // The inner callback does not override onBeforeLoad, so the dialog is not
                    // shown a second time.
                    RunApiClient.getInstance().regOrResetPwd(request, new ApiCallback(RRegisterActivity.this) {
                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            UiUtils.dismissLoading();
                            showError(errorMsg);
                        }

                        // Reached from onSuccess below, which casts the reply payload to String.
                        public void onRegisterSuccess(String data) {
                            showError(null);
                            UiUtils.showToast(R.string.r_tips_register_success, true);
                            autoLogin();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            onRegisterSuccess((String) data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the phone and password again from the fields, with the same normalization, instead of
     * reusing the registration request. On success it closes the chooser, calls
     * completeProfileIfNeeded on UserSession, and finishes. On failure it toasts the error, opens
     * the login screen and finishes, so the screen closes either way.
     */
    private void autoLogin() {
        String phoneNo = getTrimmedText(phoneEdit);
        String pwd = getTrimmedText(pwdEdit);

        RReqUser.Login loginRequest = new RReqUser.Login(phoneNo, pwd);

        RunApiClient.getInstance().login(loginRequest, new ApiCallback(this) {

            public void onLoginSuccess(String data) {
                UiUtils.dismissLoading();
                ActivityRouter.getInstance().closeLogRegChoose();

                UserSession.getInstance().completeProfileIfNeeded(RRegisterActivity.this);

                finishWithoutAnimation();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                UiUtils.dismissLoading();

                UiUtils.showToast(errorMsg);

                ActivityRouter.getInstance().openLogin((Context) RRegisterActivity.this);
                finishWithoutAnimation();
            }

            @Override
            public void onSuccess(Object data) {
                onLoginSuccess((String) data);
            }
        });
    }

    /**
     * Checks the phone, then the password, then the code, and shows only the first failure.
     * Returns null if any check fails.
     */
    private RReqUser.RegOrResetPwd buildRegisterRequest() {
        String phoneNo = getTrimmedText(phoneEdit);
        String pwd = getTrimmedText(pwdEdit);
        String verifyCode = getTrimmedText(verifyCodeEdit);

        RReqUser.RegOrResetPwd ret = null;

        String tips = RVerifyUtil.verifyPhone(phoneNo);
        if (!TextUtils.isEmpty(tips)) {
            showError(tips);
        } else {
            tips = RVerifyUtil.verifyPwd(pwd);
            if (!TextUtils.isEmpty(tips)) {
                showError(tips);
            } else {
                tips = RVerifyUtil.verifyVerifyCode(verifyCode);
                if (!TextUtils.isEmpty(tips)) {
                    showError(tips);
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
        return R.layout.r_register;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.reg_edit_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.reg_edit_verify_code);
        pwdEdit = (EditText) findViewById(R.id.reg_edit_pwd);
        errorTipsView = (TextView) findViewById(R.id.reg_error_tips_txt);
        verifyCodeView = (RVerifyCodeView) findViewById(R.id.reg_verify_code);

        UiUtils.setClickWithFeedback(verifyCodeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendVerifyCode()) {
                    verifyCodeView.startCountDown();
                }
            };
        });

        // Added after verifyCodeView is bound, because afterTextChanged writes into it.
        phoneEdit.addTextChangedListener(this);

        UiUtils.setClickWithFeedback(findViewById(R.id.reg_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

    }

    @Override
    public boolean checkIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard whenever the screen finishes, including after autoLogin.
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
        // Uses the request normalization, so verifyCodeView holds the number that would be sent.
        String phoneNo = getTrimmedText(phoneEdit);
        verifyCodeView.setPhone(phoneNo);
    }
}
