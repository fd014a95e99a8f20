package com.talmeno.run.ui.activity;

import android.os.Bundle;

import com.talmeno.run.data.analytics.Analytics;
import com.talmeno.run.ui.route.ActivityRouter;

public abstract class BaseActivity extends com.quavitia.common.ui.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called on every activity before super.onCreate; what openLogin decides is up to the
        // router.
        ActivityRouter.getInstance().openLogin(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the router before the base teardown.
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
