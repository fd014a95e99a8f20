/*
 * Base screen for the app: onCreate can make the window full screen, sets the content from a
 * layout id or a view, registers one broadcast receiver for the actions a subclass lists, calls
 * initViews, and last lets checkIntent reject the launch intent. Subclasses supply the content,
 * views and intent check through the abstract methods. They may also override the animations, the
 * actions and full-screen mode. The receiver made in onCreate is the shared state that onDestroy
 * releases again.
 */
package com.quavitia.common.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quavitia.common.R;
import com.quavitia.common.util.UiUtils;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null unless getActions returned at least one action, so onDestroy unregisters only what was
     * registered.
     */
    private BroadcastReceiver receiver;

    /**
     * get the custom action list,you can override	it
     */
    public List<String> getActions() {
        return null;
    }

    /**
     * finish this activity,without animation
     */
    public void finishWithoutAnimation() {
        // Skips the overridePendingTransition call that finish makes.
        super.finish();
    }

    /**
     * Returning true marks the intent as unusable; onCreate then shows an error toast and
     * finishes.
     */
    public abstract boolean checkIntent(Intent intent);

    public int getEnterAnim() {
        return R.anim.j_anim_push_right_in;
    }

    public int getExitAnim() {
        return R.anim.j_anim_push_right_out;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onBroadcastReceived(String action, Bundle extras) {

    }

    public abstract void initViews();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = false;
        try {
            // Any exception from normal dispatch is printed and the event is reported as unhandled
            // (false) instead of crashing the activity.
            handle = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handle;
    }

    public abstract int getContentLayoutId();

    public View getContentView() {
        return null;
    }

    /**
     * Registers one receiver for all actions from getActions() and forwards each broadcast to
     * onBroadcastReceived.
     */
    private void registerActionReceiver() {
        final List<String> actions = getActions();
        if (actions != null && !actions.isEmpty()) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(intent.getAction(), intent.getExtras());
                }
            };

            IntentFilter filter = new IntentFilter();
            int size = actions.size();
            for (int i = 0; i < size; i++) {
                filter.addAction(actions.get(i));
            }
            registerReceiver(receiver, filter);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition applies to this closing activity; the defaults
        // are the push-right animations.
        overridePendingTransition(getEnterAnim(),
                getExitAnim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        int layoutId = getContentLayoutId();
        View lay = getContentView();
        // A layout id counts only when it is positive, and the view is used only when the id is 0
        // or below, so a subclass that returns both gets the layout.
        if (layoutId <= 0 && lay == null) {
            throw new IllegalArgumentException("contentlayId and contentLay can not all be null!");
        }


        if (layoutId > 0) {
            setContentView(layoutId);
        } else {
            setContentView(lay);
        }

        // The receiver and views are set up before checkIntent runs, so a rejected intent finishes
        // a fully built screen and onDestroy still unregisters the receiver.
        registerActionReceiver();
        initViews();

        if (checkIntent(getIntent())) {
            UiUtils.showToast(R.string.j_common_error_intent);
            finish();
        }
    }
}
