/*
 * Entry screen offering phone login, registration, or sign-in through WeChat, QQ or Sina Weibo.
 * onClick dispatches every button. The three third-party buttons pass a platform name to
 * thirdLoginHelper. Its onPlatformShared callback sends that platform to thirdUserLogin; on
 * success it calls openHome and redirect on ActivityRouter and then closes this screen.
 */
package com.talmeno.run.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.route.ActivityRouter;
import com.quavitia.common.util.ShareManager;
import com.quavitia.common.util.UiUtils;

/**
 * 登录选择注册，或者第三方登录
 */
public class RLogRegChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built with this activity at construction time. A null platform is ignored, so no login
     * request is made for it.
     */
    private ShareManager thirdLoginHelper = new ShareManager(this) {
        @Override
        protected void onPlatformShared(Platform platform) {
            if (platform != null) {
                RReqUser.ThirdUser request = new RReqUser.ThirdUser(platform);

                RunApiClient.getInstance().thirdUserLogin(request, new ApiCallback(RLogRegChooseActivity.this) {

                    @Override
                    public void onBeforeLoad() {
                        UiUtils.showLoading(RLogRegChooseActivity.this);
                    }

                    // Reached from onSuccess below, which casts the reply payload to String.
                    public void onLoginSuccess(String data) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(R.string.r_tips_login_success, true);
                        // Home is opened before redirect, and this screen is finished last without
                        // animation.
                        ActivityRouter.getInstance().openHome(RLogRegChooseActivity.this);
                        ActivityRouter.getInstance().redirect(RLogRegChooseActivity.this);
                        RLogRegChooseActivity.this.finishWithoutAnimation();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // On failure the screen stays open, so the user can pick another option.
                        UiUtils.dismissLoading();
                        UiUtils.showToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onLoginSuccess((String) data);
                    }
                });
            }
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.r_log_reg_choose;
    }

    @Override
    public void initViews() {
        UiUtils.setClickWithFeedback(findViewById(R.id.log_reg_third_btn_wechat), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.log_reg_third_btn_qq), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.log_reg_third_btn_sina), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.log_reg_btn_register), this);
        UiUtils.setClickWithFeedback(findViewById(R.id.log_reg_btn_login), this);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    private void openLogin() {
        ActivityRouter.getInstance().openLogin((Context) this);
    }

    private void openRegister() {
        ActivityRouter.getInstance().openRegister(this);
    }

    /**
     * The three third-party helpers differ only in the platform name passed to checkUserInfo.
     */
    private void loginSina() {
        thirdLoginHelper.checkUserInfo(SinaWeibo.NAME);
    }

    private void loginQq() {
        thirdLoginHelper.checkUserInfo(QQ.NAME);
    }

    private void loginWechat() {
        thirdLoginHelper.checkUserInfo(Wechat.NAME);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.log_reg_btn_login:
                openLogin();
                break;
            case R.id.log_reg_btn_register:
                openRegister();
                break;
            case R.id.log_reg_third_btn_wechat:
                loginWechat();
                break;
            case R.id.log_reg_third_btn_qq:
                loginQq();
                break;
            case R.id.log_reg_third_btn_sina:
                loginSina();
                break;
        }
    }
}
