/*
 * Parent for the app's screens that keeps the activity router's list in step with each activity's
 * lifetime and reports resume and pause to analytics. An activity is added before the parent
 * onCreate runs and removed before the parent onDestroy runs. Subclasses that override these
 * callbacks must call super to keep both in step.
 */
package com.talmeno.run.ui.activity;

import android.os.Bundle;

import com.talmeno.run.data.analytics.Analytics;
import com.talmeno.run.ui.route.ActivityRouter;

public abstract class BaseActivity extends com.quavitia.common.ui.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers every activity with the router before super.onCreate.
        ActivityRouter.getInstance().addActivity(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityRouter.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onActivityPause(this);
    }
}
