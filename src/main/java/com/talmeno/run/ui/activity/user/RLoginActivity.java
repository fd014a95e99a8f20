/*
 * Phone-and-password login screen. checkIntent prefills the last login name. submitLogin validates
 * locally, then sends the login. On success it closes the chooser, opens home, calls redirect and
 * finishes. Validation and server errors appear in errorTipsView rather than as toasts.
 */
package com.talmeno.run.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.SettingsStore;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RVerifyUtil;
import com.quavitia.common.util.UiUtils;

public class RLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText  phoneEdit;
    private EditText pwdEdit;
    private TextView errorTipsView;

    /**
     * Passes the phone text trimmed at both ends, with inner spaces kept, so the reset screen can
     * prefill it.
     */
    private void openForgetPwd() {
        ActivityRouter router = ActivityRouter.getInstance();
        router.openForgetPwd((Context) this, phoneEdit.getText().toString().trim());
    }

    /**
     * Does nothing more when buildLoginRequest returns null, because the reason is already shown
     * in errorTipsView.
     */
    private void submitLogin() {
        final RReqUser.Login request = buildLoginRequest();

        if (request != null) {
            RunApiClient.getInstance().login(request, new ApiCallback(this) {

                @Override
                public void onBeforeLoad() {
                    // Before the loading dialog appears, the keyboard is hidden and any earlier
                    // error is cleared.
                    hideKeyboard();

                    errorTipsView.setText("");
                    UiUtils.showLoading(RLoginActivity.this);
                }

                public void onLoginSuccess(String data) {
                    UiUtils.dismissLoading();
                    UiUtils.showToast(R.string.r_tips_login_success, true);
                    errorTipsView.setText("");

                    // On success both entry screens are closed: the chooser through the router,
                    // and this one by finishWithoutAnimation.
                    ActivityRouter.getInstance().closeLogRegChoose();

                    ActivityRouter.getInstance().openHome(RLoginActivity.this);
                    ActivityRouter.getInstance().redirect(RLoginActivity.this);
                    finishWithoutAnimation();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    UiUtils.dismissLoading();
                    errorTipsView.setText(errorMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    onLoginSuccess((String) data);
                }
            });
        }
    }

    /**
     * Checks the phone, then the password, and writes only the first failure to errorTipsView.
     * Returns null if either check fails. Values are only trimmed, so spaces inside them are kept,
     * unlike the register and reset screens.
     */
    private RReqUser.Login buildLoginRequest() {
        RReqUser.Login ret = null;

        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        String tips = RVerifyUtil.verifyPhone(phone);

        if (!TextUtils.isEmpty(tips)) {
            errorTipsView.setText(tips);
        } else {
            tips = RVerifyUtil.verifyPwd(pwd);

            if (!TextUtils.isEmpty(tips)) {
                errorTipsView.setText(tips);
            } else {
                ret = new RReqUser.Login(phone, pwd);
            }
        }


        return ret;
    }

    private void hideKeyboard() {
        UiUtils.hideKeyboard(this, phoneEdit);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_login;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.log_edit_phone);
        pwdEdit = (EditText) findViewById(R.id.log_edit_pwd);
        errorTipsView = (TextView) findViewById(R.id.log_error_tips_txt);

        UiUtils.setClickWithFeedback(findViewById(R.id.log_btn_login), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.log_forget_pwd), this);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Prefills the last login name from SettingsStore and moves focus to the password, which
        // is then the only field left to type. Nothing changes when no name is stored.
        String phoneNum = SettingsStore.getLastLoginName();

        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
            pwdEdit.requestFocus();
        }

        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_btn_login:
                submitLogin();
                break;
            case R.id.log_forget_pwd:
                openForgetPwd();
                break;
        }
    }
}
