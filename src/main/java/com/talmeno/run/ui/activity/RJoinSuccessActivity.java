/*
 * Confirmation screen shown after signing up for a race. Its one button opens the home screen and
 * then finishes this activity, so it does not stay on the back stack.
 */
package com.talmeno.run.ui.activity;

import android.content.Intent;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.ui.route.ActivityRouter;
import com.quavitia.common.util.UiUtils;

/**
 * 报名成功
 */
public class RJoinSuccessActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.r_join_success;
    }

    @Override
    public void initViews() {
        UiUtils.setClickWithFeedback(findViewById(R.id.join_success_btn_home), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.getInstance().openHome(RJoinSuccessActivity.this);
                finish();
            }
        });
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Reads nothing from the intent, so it always returns false.
        return false;
    }
}
