package com.quavitia.common.data.api;

import b.ab;
import b.ad;

import d.e_2;
import d.m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class EmptyResponseConverterFactory extends e_2.a_2 {

    private EmptyResponseConverterFactory() {}

    public static final EmptyResponseConverterFactory create() {
        return new EmptyResponseConverterFactory();
    }

    @Override
    public e_2<ad, ?> a(Type type, Annotation[] annotations, m retrofit) {
        // Claims only EmptyResponse bodies; returning null lets later factories handle other
        // types.
        return EmptyResponse.class.equals(type)
                ? new e_2<ad, EmptyResponse>() {
            @Override
            public EmptyResponse a(ad value) throws IOException {
                // The body is never read, so callers always receive null.
                return null; // always null.
            }
        }
                : null;
    }

    @Override
    public e_2<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // Request-body and string conversion are left to other factories.
        return null;
    }

    @Override
    public e_2<?, String> b(Type type, Annotation[] annotations, m retrofit) {
        return null;
    }

}
