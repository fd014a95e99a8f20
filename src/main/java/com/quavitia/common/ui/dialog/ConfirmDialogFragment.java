/*
 * Two-button confirmation dialog: buildDialog inflates the layout and fills the message and button
 * labels from setTexts or from string resources. Each button dismisses the dialog before calling
 * the matching ConfirmCallback method.
 */
package com.quavitia.common.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavitia.common.R;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.util.ViewUtils;

public class ConfirmDialogFragment extends BaseDialogFragment {
    /**
     * Read only inside buildDialog, and the base class builds the dialog once, so setTexts must
     * come before the first show; null means use the default string.
     */
    private String content, leftText, rightText;
    private ConfirmCallback listener;

    @Override
    public void onActivitySet(FragmentActivity activity) {

    }

    @Override
    public Dialog buildDialog(final FragmentActivity activity, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.j_dialog_confirm, null);

        View bgView = contentView.findViewById(R.id.j_confirm_bg_lay);
        ViewUtils.setBackgroundCompat(bgView, UiUtils.buildGradientDrawable(activity, 4.5f, Color.WHITE, true));

        TextView contentTxt = (TextView) contentView.findViewById(R.id.j_confirm_content_txt);
        TextView left = (TextView) contentView.findViewById(R.id.j_confirm_left_txt);
        TextView right = (TextView) contentView.findViewById(R.id.j_confirm_right_txt);

        // Each text falls back to its resource only when null; an empty string is shown as empty.
        contentTxt.setText(content == null ? getString(R.string.j_confirm_content) : content);
        left.setText(leftText == null ? getString(R.string.j_confirm_left) : leftText);
        right.setText(rightText == null ? getString(R.string.j_confirm_right) : rightText);

        UiUtils.setPressScale(left);
        UiUtils.setPressScale(right);


        // Both clicks dismiss first and then call back; the listener is read at click time, so
        // setListener may come after showing.
        UiUtils.setDebouncedClick(left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        UiUtils.setDebouncedClick(right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        Dialog dialog = createDialog(activity, contentView);

        // Not cancelable, so the back key and outside touches leave it open and never fire
        // onCancel.
        dialog.setCancelable(false);

        return dialog;
    }

    public ConfirmDialogFragment setListener(ConfirmCallback listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialogFragment setTexts(String content, String left, String right) {
        this.content = content;
        leftText = left;
        rightText = right;
        return this;
    }

    /**
     * The methods are called after the dialog has been dismissed.
     */
    public interface ConfirmCallback {
        void onLeftClick();

        void onRightClick();
    }
}
