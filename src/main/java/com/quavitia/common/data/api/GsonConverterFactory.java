package com.quavitia.common.data.api;

import b.ab;
import b.ad;
import b.v;

import com.a.a.r;

import d.e_2;
import d.m;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Converts request bodies to JSON with Gson, and returns String response bodies unparsed.
 */
public class GsonConverterFactory extends e_2.a_2 {
    private final com.a.a.e_2 gson;

    private GsonConverterFactory(com.a.a.e_2 gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return createWithGson(new com.a.a.e_2());
    }


    public static GsonConverterFactory createWithGson(com.a.a.e_2 gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public e_2<ad, ?> a(Type type, Annotation[] annotations, m retrofit) {
        // Only String responses are converted; other types fall through to later factories, such
        // as the one added beside it in ApiClient.
        return String.class.equals(type)
                ? new e_2<ad, String>() {
            @Override
            public String a(ad value) throws IOException {
                return value.g(); // no parser, return as original content.
            }
        }
                : null;
    }

    @Override
    public e_2<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // Accepts every request body type, so a later request-body factory is never asked.
        com.a.a.c.a_2 adapterType = com.a.a.c.a_2.a(type);
        r<?> adapter = gson.a(adapterType);
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
    // Request body converter.

    static final class GsonRequestBodyConverter<T> implements e_2 {
        /**
         * Bodies are always sent as UTF-8 JSON to match the writer below.
         */
        private static final v JSON_MEDIA_TYPE = v.a("application/json; charset=UTF-8");
        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final com.a.a.e_2 gson;
        private final r<T> adapter;

        GsonRequestBodyConverter(com.a.a.e_2 gson, r<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public Object a(Object value) throws IOException {
            return convert((T) value);
        }

        public ab convert(T value) throws IOException {
            c.c_2 buffer = new c.c_2();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), UTF8);
            com.a.a.d.c_2 jsonWriter = gson.a(writer);
            adapter.a(jsonWriter, value);
            // Closing flushes the writer into the buffer; reading the buffer first would give a
            // truncated body.
            jsonWriter.close();
            return ab.a(JSON_MEDIA_TYPE, buffer.p());
        }
    }
}
