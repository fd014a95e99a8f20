/*
 * Base for dialog fragments that must be handed an activity through setActivity before they are
 * shown. onCreateDialog builds the dialog once through the subclass's buildDialog and reuses it
 * after that, then calls onDialogCreated. onStart sizes the window with getWidth and getHeight.
 * showDialog adds the fragment to the activity's fragment manager and runs the transaction at
 * once, and cancel events go on to an optional listener.
 */
package com.quavitia.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavitia.common.R;
import com.quavitia.common.util.ViewUtils;
import com.quavitia.common.util.UiUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnCancelListener cancelListener;
    protected FragmentActivity activity;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Cached after the first build, so later onCreateDialog calls return the same instance.
     */
    private Dialog dialog;


    protected final Dialog createDialog(Activity activity, View contentView) {
        // Shared by subclasses so their dialogs use the same floating translucent theme.
        Dialog dialog = new Dialog(activity, R.style.JFloatTranslucentStyle);
        dialog.setContentView(contentView);
        return dialog;
    }

    protected final Dialog applyBottomStyle(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.JBottomDialogAnim);
        }

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // setActivity must come first; without it null is returned and onDialogCreated is not
        // called.
        if (activity != null) {
            if (dialog == null) {
                dialog = buildDialog(activity, savedInstanceState);
            }
        } else {
            return null;
        }

        // Runs on every onCreateDialog call that has an activity, including calls that reuse the
        // cached dialog.
        onDialogCreated();

        return dialog;
    }

    public abstract Dialog buildDialog(FragmentActivity activity, Bundle savedInstanceState);

    public final BaseDialogFragment setActivity(Context context) {
        // Only contexts of type FragmentActivity are accepted; others are ignored silently.
        if (context != null && context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
            onActivitySet(this.activity);
        }
        return this;
    }

    public abstract void onActivitySet(FragmentActivity activity);

    protected final void setTranslucentBackground(View layout) {
        if (layout != null && activity != null) {
            // Does nothing until setActivity has supplied an activity.
            ViewUtils.setBackgroundCompat(layout, UiUtils.createRoundDrawable(activity, 0, R.color.j_translucence_dialog, true));
        }
    }

    public void onDialogCreated() {

    }

    public boolean isDialogShowing() {
        // Checks the fragment's own dialog, which exists only after the fragment has created it.
        return getDialog() != null && getDialog().isShowing();
    }

    public final void showDialog() {
        if (!isDialogShowing() && activity != null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment is tagged with its class's canonical name.
            fragmentTransaction.add(this, getClass().getCanonicalName());
            // Commit and run it now, so a second call before the dialog shows sees it showing.
            fragmentTransaction.commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    public final void dismissDialog() {
        if (isDialogShowing()) {
            dismiss();
        }
    }

    /**
     * Both sizes default to filling the screen; onStart applies them to the window.
     */
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public BaseDialogFragment setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs after DialogFragment's own cancel handling.
        if (cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart, once the dialog's window exists, so these sizes override the
            // theme's sizes.
            dialog.getWindow().setLayout(getWidth(), getHeight());
        }
    }
}
