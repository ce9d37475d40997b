/*
 * Turns a Retrofit response or an API error into a typed NUCommunicationResponse result. The
 * constructor hands the service object to RetrofitApiCall and keeps the task type, context and
 * response class. parseResponse stamps success and the HTTP code on the body, while
 * buildErrorResult builds a fresh failure result. Both create an empty instance of the response
 * class when there is no body to use.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.infrastructure.rest.retrofit.APIError;
import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitApiCall;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public abstract class BaseRestRequest<S,T extends NUCommunicationResponse> extends RetrofitApiCall {

    protected EventType taskType;
    protected CoreContext coreContext;

    /**
     * Must have an accessible no-argument constructor, because createEmptyResponse instantiates it
     * by reflection.
     */
    protected Class<T> responseClass;


    public BaseRestRequest(@NotNull EventType taskType,
                           @NotNull CoreContext coreContext,
                           @NotNull Class<T> responseClass,
                           S service) {

        super(service);

        this.taskType = taskType;
        this.coreContext = coreContext;
        this.responseClass = responseClass;

    }

    @Override
    public EventType getTaskType() {
        return this.taskType;
    }


    /**
     * Marks every parsed body as successful whatever its HTTP code, and substitutes a new empty
     * instance for a null body; subclasses that need stricter checks override this and clear
     * success afterwards.
     */
    protected T handleResponse(Response<T> taskTypeResponse) {

        T body = taskTypeResponse.body();
        if (body == null) {
            body = createEmptyResponse();
        }

        body.setSuccess(true);
        body.setHttpCode(taskTypeResponse.code());
        return body;
    }

    /**
     * Reflection failures are wrapped in NUUncheckedException, so a response class without a
     * usable no-arg constructor fails only at runtime.
     */
    private  T createEmptyResponse() {
        try {
            return (T) responseClass.newInstance();
        } catch (InstantiationException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }


    /**
     * Final, so every subclass reports errors the same way: a new instance carrying the APIError
     * and its status code, with success false.
     */
    @Override
    protected final TaskResult buildErrorResult(APIError apiError) {
        T emptyResponse = createEmptyResponse();
        emptyResponse.setSuccess(false);
        emptyResponse.setApiError(apiError);
        emptyResponse.setHttpCode(apiError.getStatusCode());
        return emptyResponse;
    }

    @Override
    protected TaskResult parseResponse(Response response) {
        return this.handleResponse(response);
    }


}
