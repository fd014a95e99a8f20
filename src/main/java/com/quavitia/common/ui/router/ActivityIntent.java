/*
 * Intent subclass whose static Builder stages a target class, extras, flags, animations and a
 * request code, then starts the activity with them. getBuilder hands out one shared Builder
 * wrapping one ActivityIntent, so settings persist between uses until reset is called. Extras are
 * kept in a separate bundle and copied onto the Intent only when it is built.
 */
package com.quavitia.common.ui.router;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressLint("ParcelCreator")
public class ActivityIntent extends Intent {
    /**
     * should only be called by {@link Builder}
     * */
    private ActivityIntent() {

    }

    /**
     * Created on the first getBuilder call; every caller gets this same instance along with
     * whatever state earlier callers left in it.
     */
    private static Builder builder;

    public static Builder getBuilder() {
        if (builder == null) {
            builder = new Builder();
        }
        return builder;
    }

    private Class<? extends Activity> targetClass;

    /**
     * Staging bundle, separate from the Intent's own extras, that the builder calls write to.
     */
    private Bundle extras;

    private int enterAnim, exitAnim, requestCode, flags;

    public static class Builder {
        private ActivityIntent intent = null;

        private Builder() {
            intent = new ActivityIntent();
            intent.extras = new Bundle();
        }

        private ActivityIntent buildIntent(Context context) {
            // targetClass must be set; the staged extras are merged into the Intent only when they
            // are not empty.
            intent.setClass(context, intent.targetClass);
            if (!intent.extras.isEmpty()) {
                intent.putExtras(intent.extras);
            }

            // Only positive flag values are applied; 0 leaves the Intent's flags as they are.
            if (intent.flags > 0) {
                intent.setFlags(intent.flags);
            }
            return intent;
        }

        public Bundle getExtras() {
            // Returns a copy, so changes made by the caller do not reach the staged extras.
            Bundle bundle = new Bundle();
            bundle.putAll(intent.extras);
            return bundle;
        }

        public Builder setEnterAnim(int enterAnim) {
            intent.enterAnim = enterAnim;
            return this;
        }

        public Builder putExtras(Bundle extras) {
            if (extras != null) {
                intent.extras.putAll(extras);
            }
            return this;
        }

        public Builder setTargetClass(Class<? extends Activity> targetClass) {
            intent.targetClass = targetClass;
            return this;
        }

        public Builder removeExtra(String name) {
            intent.extras.remove(name);
            return this;
        }

        public Builder putParcelable(String name, Parcelable parcelable) {
            intent.extras.putParcelable(name, parcelable);
            return this;
        }

        public Builder putSerializable(String name, Serializable object) {
            intent.extras.putSerializable(name, object);
            return this;
        }

        public Builder putString(String name, String string) {
            intent.extras.putString(name, string);
            return this;
        }

        public void start(Activity context) {
            Intent i = buildIntent(context);

            // This overload always goes through startActivityForResult, with request code 0 unless
            // one was set.
            context.startActivityForResult(i, intent.requestCode);

            // Animation ids are 0 after reset, and passing 0 means no animation.
            context.overridePendingTransition(intent.enterAnim,
                    intent.exitAnim);

        }

        public void start(Context context) {
            Intent i = buildIntent(context);
            context.startActivity(i);
            // Only an Activity can override the transition; other contexts start the activity
            // without it.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(intent.enterAnim,
                        intent.exitAnim);
            }
        }

        public Builder reset() {
            intent.targetClass = null;
            // Keys are read from the staging bundle before it is cleared, and removed from the
            // Intent that earlier builds copied them into.
            for (String key : intent.extras.keySet()) {
                intent.removeExtra(key);
            }
            intent.extras.clear();
            // Clears both the flags already applied to the Intent and the staged value.
            intent.setFlags(0);
            intent.enterAnim = 0;
            intent.exitAnim = 0;
            intent.requestCode = 0;
            intent.flags = 0;

            return this;
        }

        public Builder setExitAnim(int exitAnim) {
            intent.exitAnim = exitAnim;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            intent.requestCode = requestCode;
            return this;
        }

        public Class<? extends Activity> getTargetClass() {
            return intent.targetClass;
        }

        public Builder setFlags(int flags) {
            intent.flags = flags;
            return this;
        }
    }
}
