/*
 * Runs a Retrofit request synchronously as a task and turns each outcome into a result of type T.
 * Subclasses build the call from the stored service and map a successful response. A non-2xx
 * response is parsed into an APIError using the Retrofit looked up for the service's class. An
 * IOException becomes an APIError with code 500 and the exception's message.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class RetrofitApiCall <S, T extends TaskResult> extends AbstractTask<T> {
    protected S service;

    public RetrofitApiCall(S service) {
        this.service = service;
    }

    public abstract Call<T> createCall(S service);

    protected abstract T parseResponse(Response<T> response);

    protected abstract T buildErrorResult(APIError error);

    @Override
    protected final T executeCall() {
        try {
            Call<T> call = createCall(service);
            Response<T> response = call.execute();

            if (response.isSuccessful()) {
                return parseResponse(response);
            } else {
                Retrofit retrofit = RetrofitServiceFactory.getRetrofit(service.getClass());
                APIError apiError = ErrorParser.parseError(response, retrofit);
                return buildErrorResult(apiError);
            }
        } catch (IOException e) {
            return buildErrorResult(new APIError(500, e.getMessage()));
        } catch (Exception e) {
            // Any other exception, including one thrown by parseResponse or buildErrorResult, is
            // rethrown unchecked with only its message.
            throw new NUUncheckedException(e.getMessage());
        }
    }
}
