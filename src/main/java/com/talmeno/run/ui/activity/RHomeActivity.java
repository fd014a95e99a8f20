/*
 * Home screen that builds an RHomeLay as its whole content. It forwards creation, resume, stop,
 * state saving, three broadcasts and permission results to that layout. On creation it also
 * initialises push and asks the session to refresh the signed-in user's info.
 */
package com.talmeno.run.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talmeno.run.data.push.PushHelper;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.funclay.RHomeLay;
import com.talmeno.run.util.RBroadUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 首页：承载 RHomeLay（比赛、跑步、我的），并把页面生命周期、广播和权限结果交给它
 */
public class RHomeActivity extends BaseActivity {

    private RHomeLay mHomeLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on getContentView having set mHomeLay during super.onCreate; called before it,
        // the field would still be null.
        mHomeLay.doOnCreate(savedInstanceState);
        PushHelper.initPush(this);
        UserSession.getInstance().refreshUserInfo(this);
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public View getContentView() {
        mHomeLay = new RHomeLay(this);
        return mHomeLay;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return false;
    }

    @Override
    public List<String> getActions() {
        // Only the login, logout and race-end actions reach onBroadcastReceived, which hands them
        // to the home layout unchanged.
        return Arrays.asList(RBroadUtil.ACTION_LOGIN_SUCCESS, RBroadUtil.ACTION_LOGOUT_SUCCESS,
                RBroadUtil.ACTION_RACE_END);
    }

    @Override
    public void onBroadcastReceived(String action, Bundle extras) {
        mHomeLay.onReceiveBroadcast(action, extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeLay.doOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHomeLay.doOnStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHomeLay.doOnSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = mHomeLay.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // |= does not short-circuit, so PushHelper sees every result even when the home layout
        // already consumed it. The superclass gets the result only when neither handled it.
        handled |= PushHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (!handled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
