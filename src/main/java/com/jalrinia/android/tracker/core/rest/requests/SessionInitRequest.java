/*
 * Requests a new session from the tracker service and accepts it only when the returned Platform
 * has both a session cookie and a user id. TrackerMapRequest flattens the payload into a parameter
 * map and buildCall sends it. Both response hooks route through one check that can turn an HTTP
 * success into a failed result.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.Platform;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;
import com.jalrinia.android.util.StringUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public final class SessionInitRequest
        extends TrackerMapRequest {


    public SessionInitRequest(
            @NotNull Object payload,
            @NotNull CoreContext coreContext) {

        super(EventType.SESSION_INITIALIZATION,
                payload,
                Platform.class,
                coreContext);
    }


    @Override
    protected final Call buildCall(NUTrackerService service, Map params) {
        return service.requestSession(params);
    }

    /**
     * Overriding handleResponse as well as parseResponse means either path through the base
     * parsing reaches the session check.
     */
    @Override
    protected final NUCommunicationResponse handleResponse(Response response) {
        return this.parseSessionResponse(response);
    }

    @Override
    protected final TaskResult parseResponse(Response response) {
        return this.parseSessionResponse(response);
    }

    private Platform parseSessionResponse(Response<Platform> taskTypeResponse) {

        // The base method sets success and the HTTP code, and it replaces a null body with a new
        // Platform, so body is never null here.
        Platform body = (Platform) super.handleResponse(taskTypeResponse);

        // A reply missing sessionCookie or userId is downgraded to failure even when the HTTP call
        // succeeded.
        if (StringUtil.isEmpty(body.sessionCookie) ||
                StringUtil.isEmpty(body.userId)) {
            body.setSuccess(false);
        }

        return body;
    }
}
