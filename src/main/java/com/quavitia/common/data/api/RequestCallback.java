package com.quavitia.common.data.api;

import b.ad;

import d.b_2;
import d.d_2;
import d.l;

import java.io.IOException;

/**
 * Forwards Retrofit results to a {@link ResponseCallback} and removes the cached call when done.
 */
public final class RequestCallback<T> implements d_2<T> {
    private String requestId;
    private ResponseCallback<T> callback;

    public RequestCallback(ResponseCallback<T> callback, String requestId) {
        this.callback = callback;
        this.requestId = requestId;
    }

    private void notifyFailed(int statusCode, String errMsg) {
        if (callback != null) {
            callback.handleResponseFailed(statusCode, errMsg);
        }
    }

    private void notifyModel(T t) {
        if (callback != null) {
            callback.handleResponseModel(t);
        }
    }

    private void notifyError(Throwable exception) {
        if (callback != null) {
            callback.handleResponseFailed(exception);
        }
    }

    /**
     * invoke when a HTTP response arrives.
     */
    @Override
    public void a(b_2<T> call, l<T> response) {
        // A null body covers both an empty successful reply and an error response.
        T t = response.c();
        if (t == null) {
            // Successful but empty, such as a 204 or an EmptyResponse type, is delivered as a null
            // model.
            if (response.b()) {
                // no content response.
                notifyModel(null);
            } else {
                // failed. put error model as errMsg.
                ad errBody = response.d();
                // Stays empty when there is no error body or reading it fails.
                String errMsg = "";
                if (errBody != null) {
                    try {
                        errMsg = errBody.g();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                notifyFailed(response.a(), errMsg);
            }
        } else {
            // success.
            notifyModel(t);
        }
        // Removed after notifying, so the id stays cancellable while the callback runs.
        ApiClient.removeClient(requestId);
    }

    /**
     * invoke when the request fails with an exception.
     */
    @Override
    public void a(b_2<T> call, Throwable t) {
        // Transport failures and cancellations arrive here rather than as a status code.
        notifyError(t);
        ApiClient.removeClient(requestId);
    }
}
