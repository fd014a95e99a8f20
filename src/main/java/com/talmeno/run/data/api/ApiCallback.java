/*
 * Base callback for API requests that turns the library's response hooks into two abstract
 * results, onSuccess and onFailed, and can forward results to a wrapped callback. A failure
 * carrying the network-error code has its text replaced with a default localized message, and a
 * thrown exception becomes code -1 with that same message. Both outcomes pass the
 * needHandleCallback check before reaching the subclass. The protected forwarding helpers let a
 * wrapper, as in UserSession, act on a result first and then pass it on.
 */
package com.talmeno.run.data.api;

import android.content.Context;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.quavitia.common.data.api.ResponseCallback;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.NumberUtils;

/**
 * 接口返回的回调
 *
 */
public abstract class ApiCallback<T> extends ResponseCallback<T> {

    /**
     * 服务器错误
     */
    public static final int CODE_ERROR_SERVER =-1;
    /**
     * 网络错误，{@link #handleResponseFailed(int, String)} 中遇到此错误码时返回默认错误提示
     */
    public static final int CODE_NET_ERROR = 502;
    /**
     * 错误的请求
     */
    public static final int CODE_BUSINESS = 400;

    /**
     * 被包装的回调，结果会转发给它
     */
    private ApiCallback mWrappedCallback;

    /**
     * Each forwarding helper does nothing without a wrapped callback; it calls the wrapped
     * instance's private handle methods, so that callback's own needHandleCallback check still
     * applies.
     */
    protected final void onBeforeLoadWrapped(){
        if(mWrappedCallback!=null){
            mWrappedCallback.onBeforeLoad();
        }
    }

    protected final void onSuccessWrappedCallback(T data){
        if(mWrappedCallback!=null){
            mWrappedCallback.handleSuccess(data);
        }
    }

    protected final void onFailedWrappedCallback(int errorCode, String errorInfo){
        if(mWrappedCallback!=null){
            mWrappedCallback.handleFailed(errorCode,errorInfo);
        }
    }

    public ApiCallback(Context context) {
        super(context);
    }

    public ApiCallback(Context context, ApiCallback callback) {
        super(context);
        mWrappedCallback = callback;
    }


    @Override
    public void onBeforeLoad() {
    }

    /**
     * 处理失败回调
     */
    private final void handleFailed(int errorCode, String errorInfo){
        if(needHandleCallback()){
            // The message goes through stripQuotes before the subclass receives it.
            onFailed(errorCode, NumberUtils.stripQuotes(errorInfo));
        }
    }

    /**
     * 处理成功回调
     */
    private final void handleSuccess(T data){
        if(needHandleCallback()){
            onSuccess(data);
        }

    }

    private String getDefaultErrorMsg(){
        return RApp.getInstance().getString(R.string.r_common_error_net);

    }

    @Override
    protected void handleResponseFailed(int errorCode, String errorInfo) {
        LogUtils.logFormat("api back failed: errorCode = %s, errorInfo = %s", errorCode, errorInfo);
        // Example: code 502 with any server text delivers the default net-error string, while code
        // 400 keeps the server's own text.
        handleFailed(errorCode, CODE_NET_ERROR == errorCode ? getDefaultErrorMsg():errorInfo);
    }

    @Override
    protected void handleResponseFailed(Throwable e) {
        LogUtils.logFormat("api back failed: Throwable = %s", e);
        // The exception itself is only logged; the subclass receives code -1 and the default text.
        handleFailed(CODE_ERROR_SERVER, getDefaultErrorMsg());
    }

    @Override
    protected void handleResponseModel(T model) {
        // The subclass handles the model before it is logged; a null model is logged as an empty
        // string.
        handleSuccess(model);
        LogUtils.logDebug(model == null ? "" : model.toString());
    }

    /**
     * 请求成功回调
     *
     * @param data 返回数据
     */
    public abstract void onSuccess(T data);

    /**
     * 请求失败回调
     *
     * @param errorCode 异常码
     * @param errorInfo 异常提示
     */
    public abstract void onFailed(int errorCode, String errorInfo);
}
