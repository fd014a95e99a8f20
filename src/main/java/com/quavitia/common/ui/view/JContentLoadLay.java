/*
 * Container that switches between a loading view, an empty view, a failure view and its own
 * content children, showing one group at a time. init inflates custom views named by XML
 * attributes or builds defaults. It adds them as the first children and counts them in
 * baseChildCount, and every child added later counts as content. Each show method hides all groups
 * and reveals one, tracked by the state byte, so a repeated call for the current state does
 * nothing. The default empty view is the only one whose text setEmptyTxtStr can change.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.common.R;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.ui.dialog.LoadingDialogFragment;

/**
 * 加载 ，空，内容或者失败三种情况 的显示布局
 */
public class JContentLoadLay extends RelativeLayout {

    public JContentLoadLay(Context context) {
        super(context);
        init(context, null);
    }

    public JContentLoadLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JContentLoadLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private Context context;
    private View failView, loadingView, emptyView;
    private TextView emptyTxt;
    private int baseChildCount = 0;

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // -1 marks an attribute that was not given; without attributes all three defaults are
        // built.
        int failedLayId = -1, loadingId = -1, emptyId = -1;
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JContentLoadLay);
            failedLayId = a.getResourceId(R.styleable.JContentLoadLay_j_content_load_failed_lay, -1);
            loadingId = a.getResourceId(R.styleable.JContentLoadLay_j_content_load_loading_lay, -1);
            emptyId = a.getResourceId(R.styleable.JContentLoadLay_j_content_load_empty_lay, -1);
            a.recycle();
        }

        // The default builders are overridable and run inside the constructor, before any subclass
        // fields are initialised. Views inflated with a null root lose their root layout
        // attributes, so addView gives them default parameters.
        if (-1 == failedLayId)
            failView = getLoadFailView();
        else
            failView = LayoutInflater.from(context).inflate(failedLayId, null);

        if (-1 == loadingId)
            loadingView = getLoadingView();
        else
            loadingView = LayoutInflater.from(context).inflate(loadingId, null);

        if (-1 == emptyId)
            emptyView = getEmptyView();
        else
            emptyView = LayoutInflater.from(context).inflate(emptyId, null);

        // A builder may return null to drop that view; the count then stays lower, so content
        // indexing still starts right after the views actually added.
        if (null != failView) {
            addView(failView);
            baseChildCount++;
        }
        if (null != loadingView) {
            addView(loadingView);
            baseChildCount++;
        }
        if (null != emptyView) {
            addView(emptyView);
            baseChildCount++;
        }

        // Nothing is visible until a show method runs.
        hideAll();
    }

    private void setLoadingVisible(boolean isVisible) {
        if (null != loadingView) loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void hideAll() {
        setEmptyVisible(false);
        setLoadingVisible(false);
        setFailVisible(false);
        setContentVisible(false);
    }

    public JContentLoadLay setFailVisible(boolean isVisible) {
        if (null != failView) failView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public JContentLoadLay setEmptyVisible(boolean isVisible) {
        if (null != emptyView) emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Children from index baseChildCount on are content. For example, with three built views and a
     * list added later, only index 3 is toggled.
     */
    private void setContentVisible(boolean isVisible) {
        int childCount = getChildCount();
        if (childCount > baseChildCount) {
            for (int i = baseChildCount; i < childCount; i++) {
                View childView = getChildAt(i);
                childView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 0：显示内容
     * 1：显示错误
     * 2：加载中
     * 3：显示空
     */
    private byte state = 0;

    public final void showLoading() {
        // Repeated calls while loading change nothing.
        if (2 != state) {
            hideAll();
            setLoadingVisible(true);
            state = 2;
        }
    }

    public final void showEmptyOrContent(boolean isEmpty) {
        // The work is skipped only when the requested view is already current: empty while state
        // is 3, or content while state is 0.
        if ((!isEmpty || 3 != state) && (isEmpty || 0 != state)) {
            hideAll();
            if (isEmpty) {
                setEmptyVisible(true);
                state = 3;
            } else {
                setContentVisible(true);
                state = 0;
            }
        }
    }

    public final void showFailed() {
        if (1 != state) {
            hideAll();
            setFailVisible(true);
            state = 1;
        }
    }

    /**
     * Builds the default empty view and keeps its text view in emptyTxt; an override that skips
     * this leaves emptyTxt null and makes setEmptyTxtStr a no-op.
     */
    protected View getEmptyView() {
        LinearLayout viewLay = new LinearLayout(context);
        viewLay.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        viewLay.setGravity(Gravity.CENTER);
        viewLay.setOrientation(LinearLayout.VERTICAL);

        emptyTxt = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.j_default_gap);
        emptyTxt.setPadding(padding, padding, padding, padding);

        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        emptyTxt.setLineSpacing(0, 1.2f);
        emptyTxt.setGravity(Gravity.CENTER);
        emptyTxt.setTextColor(ContextCompat.getColor(context, R.color.j_default_gray));

        emptyTxt.setText(R.string.j_common_empty_lay_txt);

        viewLay.addView(emptyTxt);
        return viewLay;
    }

    protected View getLoadFailView() {
        LinearLayout viewLay = new LinearLayout(context);
        viewLay.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        viewLay.setGravity(Gravity.CENTER);
        viewLay.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.j_default_gap);
        textView.setPadding(padding, padding, padding, padding);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textView.setLineSpacing(0, 1.2f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(context, R.color.j_default_gray));

        textView.setText(R.string.j_common_failed_lay_txt);
        viewLay.addView(textView);
        // Press scaling gives visible feedback when the fail view is tapped.
        UiUtils.setPressScale(viewLay);

        return viewLay;
    }

    protected View getLoadingView() {
        // Wraps its content and is centred, unlike the other two defaults, which fill the parent.
        View viewLay = LoadingDialogFragment.createLoadingView(null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewLay.setLayoutParams(params);
        return viewLay;
    }

    // --------------------------
    // 			外部设置
    // --------------------------
    public void setEmptyTxtStr(int resId) {
        // Ids of 0 or below are ignored.
        if (resId > 0) setEmptyTxtStr(context.getString(resId));
    }

    public void setEmptyTxtStr(String str) {
        // A null string clears the text.
        if (null != emptyTxt) emptyTxt.setText(null == str ? "" : str);
    }

    public final void setFailClickListener(OnClickListener l) {
        // A null listener is ignored, so this cannot remove a listener already set.
        if (null != failView && null != l) {
            failView.setOnClickListener(l);
        }
    }
}
