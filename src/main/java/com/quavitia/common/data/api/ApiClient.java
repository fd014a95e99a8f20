package com.quavitia.common.data.api;

import b.aa;
import b.ac;
import b.u;
import b.x;

import com.quavitia.common.util.LogUtils;

import d.b_2;
import d.m;

import java.io.IOException;
import java.util.HashMap;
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
     * In-flight calls keyed by the request id returned from enqueueRequest; entries are removed by
     * RequestCallback on completion or by cancelClient.
     */
    private static HashMap<String, b_2> clients = new HashMap<>();

    protected int getReadTimeout() {return 20;} // 20s

    protected int getConnectTimeout() {return 20;} // 20s

    /**
     * Hook to add headers or change the request; runs on every call through the interceptor below.
     */
    protected void customizeRequest(aa.a_2 builder) {}

    protected ApiClient(Class<API> apiService, String serverUrl) {
        initApi(apiService, serverUrl);
    }

    /**
     * Returning a non-null builder replaces the default client and converters; only the base url
     * is then set on it.
     */
    protected m.a_2 createRetrofitBuilder() {
        return null;
    }

    private void initApi(Class<API> apiService, String serverUrl) {
        if (apiService == null) {
            throw new IllegalArgumentException("api class cannot be null!");
        }

        x.a_2 builder = new x.a_2();

        // timeout
        builder.a(getConnectTimeout(), TimeUnit.SECONDS);
        builder.b(getReadTimeout(), TimeUnit.SECONDS);

        // interceptor.
        builder.a().add(new u() {
            @Override
            public ac a(u.a_2 chain) throws IOException {
                // Rebuilds the outgoing request so customizeRequest can change it before it is
                // sent.
                aa.a_2 request = chain.a().f();
                customizeRequest(request);
                return chain.a(request.a());
            }
        });

        // Body logging is added only when logging was enabled before this client is built.
        if (LogUtils.isEnabled()) {
            builder.a().add(new b.b.a_2().a(b.b.a_2.a_3.BODY));
        }

        // api
        m.a_2 crb = createRetrofitBuilder();
        if (crb == null) {
            // EmptyResponseConverterFactory goes first so EmptyResponse bodies are handled before
            // the next factory is asked.
            crb = new m.a_2()
                    .a(builder.c())
                    .a(EmptyResponseConverterFactory.create())
                    .a(d.a.a.a_2.a())
                    .a(serverUrl);
        } else {
            crb.a(serverUrl);
        }
        api = crb.a().a(apiService);

        // json api
        m.a_2 jcrb = createRetrofitBuilder();
        if (jcrb == null) {
            jcrb = new m.a_2()
                    .a(builder.c())
                    .a(EmptyResponseConverterFactory.create())
                    .a(GsonConverterFactory.create())
                    .a(serverUrl);
        } else {
            jcrb.a(serverUrl);
        }
        jsonApi = jcrb.a().a(apiService);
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
        b_2 call = findClient(requestId);
        // Cancels only calls not already cancelled, then drops the cache entry either way.
        if (call != null && !call.b()) {
            call.a();
        }
        removeClient(requestId);
    }

    /**
     * find Retrofit cache
     */
    private static b_2 findClient(String requestId) {
        return requestId == null ? null : clients.get(requestId);
    }

    /**
     * enqueue Retrofit request.
     *
     * @return generate requestId as an identification.
     */
    public final String enqueueRequest(b_2 call, ResponseCallback callback) {
        // An empty id means nothing was enqueued because call was null.
        String id = "";
        if (call != null) {
            if (callback != null) {
                callback.onBeforeLoad();
            }
            id = UUID.randomUUID().toString();
            call.a(new RequestCallback<>(callback, id));
            clients.put(id, call); // cache
        }
        return id;
    }
}
