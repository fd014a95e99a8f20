/*
 * Turns Retrofit's two outcomes into ResponseCallback calls: a model on success, a status code and
 * error text on HTTP failure, or the throwable on transport failure. Each outcome ends by removing
 * its request id from ApiClient's call table, and every notification is skipped when no callback
 * was given.
 */
package com.quavitia.common.data.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

/**
 * Forwards Retrofit results to a {@link ResponseCallback} and removes the cached call when done.
 */
public final class RequestCallback<T> implements Callback<T> {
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
    public void onResponse(Call<T> call, Response<T> response) {
        // Example: a 204 reply has a null body and isSuccessful true, so the callback gets a null
        // model; a 404 reply has a null body and gets code 404 with the error body text.
        T t = response.body();
        if (t == null) {
            if (response.isSuccessful()) {
                // no content response.
                notifyModel(null);
            } else {
                // failed. put error model as errMsg.
                ResponseBody errBody = response.errorBody();
                String errMsg = "";
                if (errBody != null) {
                    try {
                        // If reading fails, errMsg stays empty and the status code is still
                        // reported.
                        errMsg = errBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                notifyFailed(response.code(), errMsg);
            }
        } else {
            // success.
            notifyModel(t);
        }
        // Runs on every response path, so the table does not keep finished calls.
        ApiClient.removeClient(requestId);
    }

    /**
     * invoke when the request fails with an exception.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        notifyError(t);
        ApiClient.removeClient(requestId);
    }
}
