/*
 * Builds two Retrofit service proxies for one base URL and tracks in-flight calls by generated id
 * so they can be cancelled. The constructor runs initApi, which assembles one OkHttp builder with
 * timeouts and a per-request hook. It then creates api with Retrofit's Gson converter and jsonApi
 * with the local GsonConverterFactory, each behind EmptyResponseConverterFactory. enqueueRequest
 * stores each Call in a static synchronized map under a random UUID; RequestCallback removes the
 * entry when the call finishes, and cancelClient removes it after cancelling.
 */
package com.quavitia.common.data.api;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.quavitia.common.util.LogUtils;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * create api client.
 * subclass need to define server url!!
 */
public class ApiClient<API> {

    public API api;
    public API jsonApi;

    /**
     * Static, so one table serves every client instance and subclass.
     */
    private static Map<String, Call> clients = Collections.synchronizedMap(new HashMap<String, Call>());

    protected int getReadTimeout() {return 20;} // 20s

    protected int getConnectTimeout() {return 20;} // 20s

    /**
     * Hook applied to every outgoing request's builder, for example to add headers; the default
     * leaves requests unchanged.
     */
    protected void customizeRequest(Request.Builder builder) {}

    /**
     * The overridable hooks run inside this constructor, before subclass field initializers, so
     * overrides must not read subclass instance fields.
     */
    protected ApiClient(Class<API> apiService, String serverUrl) {
        initApi(apiService, serverUrl);
    }

    /**
     * Returning a builder replaces the default client and converters; only the base URL is then
     * applied, and the timeouts and interceptors built in initApi go unused. It is called once for
     * each proxy.
     */
    protected Retrofit.Builder createRetrofitBuilder() {
        return null;
    }

    private void initApi(Class<API> apiService, String serverUrl) {
        if (apiService == null) {
            throw new IllegalArgumentException("api class cannot be null!");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // timeout
        builder.connectTimeout(getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(getReadTimeout(), TimeUnit.SECONDS);

        // interceptor.
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                customizeRequest(request);
                return chain.proceed(request.build());
            }
        });

        if (LogUtils.isEnabled()) {
            // Added after the customizing interceptor, so logged requests include its changes.
            builder.interceptors().add(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        // api
        Retrofit.Builder crb = createRetrofitBuilder();
        if (crb == null) {
            // Retrofit asks converter factories in order, so EmptyResponse return types are
            // claimed before Gson sees them.
            crb = new Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(EmptyResponseConverterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .baseUrl(serverUrl);
        } else {
            crb.baseUrl(serverUrl);
        }
        api = crb.build().create(apiService);

        // json api
        Retrofit.Builder jcrb = createRetrofitBuilder();
        if (jcrb == null) {
            // The local GsonConverterFactory only converts String responses, so jsonApi methods
            // returning any type other than String, EmptyResponse or a Retrofit built-in type find
            // no response converter.
            jcrb = new Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(EmptyResponseConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(serverUrl);
        } else {
            jcrb.baseUrl(serverUrl);
        }
        jsonApi = jcrb.build().create(apiService);
    }

    /**
     * remove Retrofit cache
     */
    public static void removeClient(String requestId) {
        if (requestId == null) {
            return;
        }
        clients.remove(requestId);
    }

    /**
     * cancel Retrofit cache
     */
    public static void cancelClient(String requestId) {
        Call call = findClient(requestId);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        removeClient(requestId);
    }

    /**
     * find Retrofit cache
     */
    private static Call findClient(String requestId) {
        return requestId == null ? null : clients.get(requestId);
    }

    /**
     * enqueue Retrofit request.
     *
     * @return generate requestId as an identification.
     */
    public final String enqueueRequest(Call call, ResponseCallback callback) {
        // Stays empty when call is null; nothing is enqueued and the callback is not told.
        String id = "";
        if (call != null) {
            if (callback != null) {
                callback.onBeforeLoad();
            }
            id = UUID.randomUUID().toString();
            clients.put(id, call); // cache, before a reply can remove it
            call.enqueue(new RequestCallback<>(callback, id));
        }
        return id;
    }
}
