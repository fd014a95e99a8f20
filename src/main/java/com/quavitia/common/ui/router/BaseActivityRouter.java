/*
 * Routes activity launches through the shared ActivityIntent builder and keeps a list of
 * activities that callers register. When isRouteReady is false, navigate hands the target to
 * routeTo instead of launching. fillBuilder can carry a final destination class and bundle under
 * the destClass and destBundleData keys. redirect later reads those keys from the started
 * activity's intent and launches that destination.
 */
package com.quavitia.common.ui.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavitia.common.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseActivityRouter {

    /**
     * Changed only through addActivity and removeActivity; entries stay in the order they were
     * added.
     */
    protected ArrayList<Activity> activities = new ArrayList<>();

    protected BaseActivityRouter() {

    }

    protected ActivityIntent.Builder fillBuilder(
            Class<? extends Activity> activityClass, Bundle bundle,
            ActivityIntent.Builder builder) {
        // The bundle is stored only when a destination class is given.
        if (activityClass != null) {
            builder.putSerializable("destClass", activityClass);
            if (bundle != null) {
                builder.putParcelable("destBundleData",
                        bundle);
            }
        }

        return builder;
    }

    protected ActivityIntent.Builder newBuilder(boolean isEnterAnim) {
        // Resets the shared builder first, so no target, extras, flags or animations carry over
        // from an earlier launch.
        ActivityIntent.Builder builder = ActivityIntent.getBuilder().reset();
        if (isEnterAnim) {
            builder.setEnterAnim(R.anim.j_anim_push_left_in).setExitAnim(
                    R.anim.j_anim_push_left_out);
        }

        return builder;
    }

    public void redirect(Activity activity) {

        Bundle bundle = getRouteBundle(activity);
        Class<? extends Activity> clz = getRouteClass(activity);

        if (clz != null) {
            // The destination bundle becomes the new intent's extras, minus any destClass key,
            // with the default left-push animations.
            ActivityIntent.Builder builder = newDefaultBuilder().setTargetClass(clz)
                    .putExtras(bundle).removeExtra("destClass");
            launch(activity, builder);
        }
    }

    public abstract void routeTo(Class<? extends Activity> activityClass,
                                 Bundle bundle);

    protected void launchFromActivity(Activity activity,
                                      ActivityIntent.Builder builder) {
        if (builder != null) {
            builder.start(activity);
        }
    }

    protected void launch(Context context, ActivityIntent.Builder builder) {
        if (builder != null) {
            builder.start(context);
        }
    }

    public boolean hasActivity(Class<?> clazz) {
        if (clazz != null) {
            int size = this.activities.size();
            for (int i = 0; i < size; i++) {
                Activity activity = this.activities.get(i);
                // isInstance also matches subclasses of clazz.
                if (clazz.isInstance(activity)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    protected void navigate(Context context, ActivityIntent.Builder builder) {
        if (builder != null) {
            // When routing is not ready, the target class and a copy of the extras go to routeTo;
            // flags, animations and request code are not passed on.
            if (isRouteReady()) {
                launch(context, builder);
            } else {
                routeTo(builder.getTargetClass(), builder.getExtras());
            }
        }
    }

    public abstract boolean isRouteReady();

    protected ActivityIntent.Builder newDefaultBuilder() {
        return newBuilder(true);
    }

    protected Bundle getRouteBundle(Context context) {
        Bundle bundle = null;
        if (context != null && context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                // Null when the intent carries no such extra or the context is not an Activity.
                bundle = intent.getParcelableExtra("destBundleData");
            }
        }

        return bundle;
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends Activity> getRouteClass(Context context) {
        Class<? extends Activity> clz = null;
        if (context != null && context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent == null) {
                return null;
            }

            Serializable obj = intent.getSerializableExtra("destClass");
            if (obj != null) {
                // Unchecked cast: any Serializable stored under destClass is assumed to be an
                // Activity class.
                clz = (Class<? extends Activity>) obj;
            }
        }
        return clz;
    }

    public void startPreviousActivity(Context context) {
        int size = this.activities.size();
        if (size > 1) {
            // The second-to-last registered activity, e.g. with 3 registered it is the one at
            // index 1; a new instance of its class is started with no extras.
            Activity activity = this.activities.get(size - 2);
            context.startActivity(new Intent(context, activity.getClass()));
        }
    }

    public void removeActivity(Context context) {
        // Removes the first entry equal to the given context; a context not in the list changes
        // nothing.
        this.activities.remove(context);
    }
}
