/*
 * Feedback form: the user types a message, then either submits it to the server or cancels after
 * confirming. Submission trims the text, refuses an empty result, shows a loading indicator while
 * the report request runs, and closes the screen on success. Both ways out go through finish,
 * which hides the keyboard first.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.ui.activity.BaseActivity;
import com.quavitia.common.ui.dialog.ConfirmDialogFragment;
import com.quavitia.common.util.UiUtils;

/**
 * 意见反馈
 */
public class RFeedbackActivity extends BaseActivity {

    private EditText feedbackEdit;

    @Override
    public int getContentLayoutId() {
        return R.layout.r_feedback;
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return false;
    }

    @Override
    public void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        // Caps the input through the helper with a limit of 1000.
        UiUtils.setByteLimit(feedbackEdit, 1000);

        UiUtils.setClickWithFeedback(findViewById(R.id.feedback_title_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel();
            }
        });
        UiUtils.setClickWithFeedback(findViewById(R.id.feedback_title_commit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    /**
     * Asks before discarding the text. The left choice does nothing more, so editing continues;
     * the right choice finishes the screen.
     */
    private void confirmCancel() {
        new ConfirmDialogFragment()
                .setTexts(getString(R.string.r_confirm_cancel),
                        getString(R.string.r_continue_edit),
                        getString(R.string.r_exit))
                .setListener(new ConfirmDialogFragment.ConfirmCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        finish();
                    }
                })
                .setActivity((Context) this)
                .showDialog();
    }

    private void submitFeedback() {
        // Trimming makes whitespace-only input count as empty, so it gets the prompt toast instead
        // of a request.
        String feedbackMsg = feedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(feedbackMsg)) {
            UiUtils.showToast(R.string.r_tips_input_feedback_null);
        }
        else {
            // The keyboard is hidden before the request so it does not cover the loading indicator
            // or the result toast.
            UiUtils.hideKeyboard(this, feedbackEdit);
            RunApiClient.getInstance().report(new RReqCommon.Report(feedbackMsg),
                    new ApiCallback(this) {
                        // Loading is shown before the request goes out and dismissed in both
                        // outcomes.
                        @Override
                        public void onBeforeLoad() {
                            UiUtils.showLoading(RFeedbackActivity.this);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            UiUtils.dismissLoading();
                            UiUtils.showToast(msg);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            UiUtils.dismissLoading();
                            UiUtils.showToast(R.string.r_feedback_success, true);
                            // Goes through the overridden finish, so the keyboard is hidden on
                            // this path too.
                            RFeedbackActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * Overridden so that every close, whether from cancel or from a successful submit, drops the
     * soft keyboard first.
     */
    @Override
    public void finish() {
        UiUtils.hideKeyboard(this, feedbackEdit);
        super.finish();
    }
}
