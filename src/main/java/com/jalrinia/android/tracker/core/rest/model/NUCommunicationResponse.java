/*
 * Holds the outcome of a REST call as a mutable result: a success flag, an error message, an
 * optional API error and the HTTP status code. Callers set these through setters after
 * construction, and isSuccess reports the stored flag to TaskResult users.
 */
package com.jalrinia.android.tracker.core.rest.model;

import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.infrastructure.rest.retrofit.APIError;

public class NUCommunicationResponse implements TaskResult {
    /**
     * Defaults to false, so a response built with the no-argument constructor reads as failed
     * until setSuccess(true) is called.
     */
    protected boolean success;
    protected String errorMsg;
    protected APIError apiError;
    protected int httpCode;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public NUCommunicationResponse() {
    }

    public NUCommunicationResponse(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Returns the same errorMsg field as getErrorMessage.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public APIError getApiError() {
        return apiError;
    }

    public void setApiError(APIError apiError) {
        this.apiError = apiError;
    }
}
