/*
 * Turns a failed Retrofit response into an APIError whose code always comes from the response,
 * even when the body carries a code of its own.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Reads a non-2xx body as an APIError with the given Retrofit's converters; the status code is the
 * response's, and a body that can't be read leaves the HTTP reason phrase as the message.
 */
public final class ErrorParser {

    public static APIError parseError(Response<?> response, Retrofit retrofit) {
        String message = response.message();
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                // The body is read with whatever converter the Retrofit instance was built with.
                // Any exception, including a converter that cannot produce APIError, keeps the
                // reason phrase.
                Converter<ResponseBody, APIError> converter = retrofit.responseBodyConverter(APIError.class, new Annotation[0]);
                APIError parsed = converter.convert(body);
                // A body that parses but has no message also keeps the reason phrase, e.g. a 500
                // gives code 500 with the phrase the server sent.
                if (parsed != null && parsed.getMessage() != null) {
                    message = parsed.getMessage();
                }
            } catch (Exception e) {
                // not JSON: keep the reason phrase
            }
        }
        return new APIError(response.code(), message);
    }
}
