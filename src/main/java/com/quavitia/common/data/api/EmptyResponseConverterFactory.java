/*
 * Lets service methods declare EmptyResponse as their result so the body is skipped and the result
 * is null; RequestCallback then reports a successful null body as a null model. It claims no
 * request or string conversions, so those fall to later factories.
 */
package com.quavitia.common.data.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class EmptyResponseConverterFactory extends Converter.Factory {

    private EmptyResponseConverterFactory() {}

    public static final EmptyResponseConverterFactory create() {
        return new EmptyResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for any other type makes Retrofit try the next factory.
        return EmptyResponse.class.equals(type)
                ? new Converter<ResponseBody, EmptyResponse>() {
            @Override
            public EmptyResponse convert(ResponseBody value) throws IOException {
                return null; // always null.
            }
        }
                : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }

}
