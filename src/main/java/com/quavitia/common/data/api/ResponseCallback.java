package com.quavitia.common.data.api;

import android.app.Activity;
import android.content.Context;

public abstract class ResponseCallback<T> {
    protected Context mContext;

    /**
     * 请求失败(服务器返回错误)
     *
     * @param errMsg error body content.
     */
    protected abstract void handleResponseFailed(int statusCode, String errMsg);

    protected abstract void handleResponseFailed(Throwable exception);


    public ResponseCallback(Context context) {
        mContext = context;
    }

    public abstract void onBeforeLoad();

    // Hook.
    protected boolean needHandleCallback() {
        // Callbacks run for a null or non-Activity context, and are skipped only when the Activity
        // is finishing.
        return mContext == null || !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    /**
     * handle typed response model.
     *
     * @param t typed response model.
     */
    protected void handleResponseModel(T t) {}
}
