/*
 * Base FrameLayout for a page whose content is built inside the constructor. A positive layout id
 * from getContentLayId() is inflated into the view; otherwise any view from getContentLay() is
 * added to fill the parent. initView(attrs) then runs on the filled view. Because this happens in
 * the superclass constructor, subclasses answer these calls before their own field initializers
 * have run. The remaining hooks are no-op defaults that a host can forward resume, stop,
 * broadcasts and permission results to.
 */
package com.quavitia.common.ui.funclay;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 功能页面布局基类：内容来自 getContentLayId() 的布局，为 0 时来自 getContentLay()，
 * 内容加入后调用 initView(attrs)；页面显示时由 JSwitchFuncLay 调用 initData()。
 */
public abstract class FuncLay extends FrameLayout {
    protected Context mContext;

    public FuncLay(Context context) {
        this(context, null);
    }

    public FuncLay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuncLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        int layId = getContentLayId();
        // Ids of 0 or below fall through to getContentLay(). If that returns null, the page stays
        // empty, but initView still runs.
        if (layId > 0) {
            LayoutInflater.from(context).inflate(layId, this, true);
        } else {
            View lay = getContentLay();
            if (lay != null) {
                addView(lay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        initView(attrs);
    }

    public abstract int getContentLayId();

    protected View getContentLay() {
        return null;
    }

    public abstract void initView(AttributeSet attrs);

    public abstract void initData();

    public void doOnResume() {}

    public void doOnStop() {}

    public void onReceiveBroadcast(String action, Bundle bundle) {}

    /**
     * Returns whether the result was consumed; the default false lets the caller pass it on.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }
}
