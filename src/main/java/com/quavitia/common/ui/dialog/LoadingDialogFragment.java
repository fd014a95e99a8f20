/*
 * Loading dialog that shows a progress bar and a message, built from a view that the static
 * createLoadingView can also supply to other callers.
 */
package com.quavitia.common.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavitia.common.AppConfig;
import com.quavitia.common.R;
import com.quavitia.common.ui.view.JProgressBar;

public class LoadingDialogFragment extends BaseDialogFragment {
    public static View createLoadingView(String message) {
        View contentView = LayoutInflater.from(
                AppConfig.getContext()).inflate(R.layout.j_dialog_loading, null);
        TextView tView = (TextView) contentView
                .findViewById(R.id.j_loading_msg);
        // Null and empty messages both fall back to the default loading string.
        tView.setText(TextUtils.isEmpty(message) ? AppConfig.getContext().getString(R.string.j_loading) : message);

        JProgressBar progressBar = (JProgressBar) contentView
                .findViewById(R.id.j_load_progressbar);
        progressBar.setSizeByDrawable(R.drawable.j_loading_gif_01);

        return contentView;
    }

    /**
     * Read when buildDialog runs, so set it before the first show, since the base class reuses the
     * built dialog.
     */
    private String message;

    @Override
    public Dialog buildDialog(FragmentActivity activity, Bundle savedInstanceState) {
        View contentView = createLoadingView(message);

        Dialog dialog = createDialog(activity, contentView);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivitySet(FragmentActivity activity) {

    }

    public LoadingDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

}
