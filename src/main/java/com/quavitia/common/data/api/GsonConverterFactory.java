/*
 * Hands String responses back as the raw body text and encodes every request body as UTF-8 JSON
 * with Gson. Response types other than String get no converter here, which leaves them to other
 * factories. Request encoding looks up a Gson TypeAdapter for the declared type and writes the
 * value into an in-memory buffer.
 */
package com.quavitia.common.data.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // createWithGson(null) fails here with NullPointerException.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return createWithGson(new Gson());
    }


    public static GsonConverterFactory createWithGson(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return String.class.equals(type)
                ? new Converter<ResponseBody, String>() {
            @Override
            public String convert(ResponseBody value) throws IOException {
                // string() reads the whole body into memory and closes it.
                return value.string(); // no parser, return as original content.
            }
        }
                : null;
    }

    /**
     * Accepts every type, so once this factory is reached no later factory is asked for request
     * bodies.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeToken<?> adapterType = TypeToken.get(type);
        TypeAdapter<?> adapter = gson.getAdapter(adapterType);
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
    // Request body converter.

    static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the JSON writer and its OutputStreamWriter into the buffer; reading
            // the buffer before this could miss characters still held by the writer.
            jsonWriter.close();
            // Sent with Content-Type application/json; charset=UTF-8.
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }
}
