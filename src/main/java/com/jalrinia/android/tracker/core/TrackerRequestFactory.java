/*
 * Builds the concrete request objects that RequestDispatcher submits, one creator per request
 * family. Every tracking type becomes a CollectRequest, which builds its own payload from the raw
 * data. Session requests accept only SESSION_INITIALIZATION, and mobile requests accept only the
 * two in-app message types; any other type throws NUUncheckedException. The two extract methods
 * read a Platform response from a finished event and the payload of a CollectRequest.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.Event;
import com.jalrinia.android.infrastructure.Request;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.PushRegistration;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.core.rest.model.Platform;
import com.jalrinia.android.tracker.core.rest.requests.CollectRequest;
import com.jalrinia.android.tracker.core.rest.requests.DeviceTokenRequest;
import com.jalrinia.android.tracker.core.rest.requests.InAppMessageRequest;
import com.jalrinia.android.tracker.core.rest.requests.SessionInitRequest;

public final class TrackerRequestFactory implements RequestFactory {

    @Override
    public final Request createTrackRequest(EventType type, Object data, CoreContext coreContext) {
        return new CollectRequest(type, data, coreContext);
    }

    @Override
    public final Request createSessionRequest(EventType type, Object data, CoreContext coreContext) {
        Request request;
        switch (type) {
            case SESSION_INITIALIZATION:
                request = new SessionInitRequest(data, coreContext);
                break;
            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + type + "!");
        }
        return request;
    }

    @Override
    public final Request createDeviceTokenRequest(EventType type, Object data, CoreContext coreContext) {
        // data must be a PushRegistration or this throws ClassCastException. A null registration
        // is passed on, and buildTokenJson turns it into a null body.
        PushRegistration registration = (PushRegistration) data;
        return new DeviceTokenRequest(type, coreContext, PayloadBuilder.buildTokenJson(registration));
    }

    @Override
    public final Request createMobileRequest(EventType type, Object data, CoreContext coreContext) {
        Request request;
        switch (type) {
            case NEW_INSTANT_IAM:
                // For an instant in-app message, data is already the request body and must be a
                // String.
                request = new InAppMessageRequest<>(EventType.NEW_INSTANT_IAM, coreContext, NUInAppMessageResponse.class, (String) data);
                break;
            case IAM_CHECK_EVENT: {
                // For a check event, data is a list of events turned into a JSON body; a null or
                // empty list gives a null body.
                request = new InAppMessageRequest<>(EventType.IAM_CHECK_EVENT, coreContext, NUCommunicationResponse.class, PayloadBuilder.buildInAppCheckJson(data));
            }
            break;
            default:
                throw new NUUncheckedException("Unsupported Mobile Request Type:" + type + "!");
        }
        return request;
    }

    @Override
    public final Platform extractResponse(Event event) {
        // Unchecked cast: the caller must pass an event whose response is a Platform.
        return (Platform) event.getResponse();
    }

    @Override
    public final Object extractPayload(Event event) {
        // Only collect requests carry a payload here; every other event type yields null.
        if (event instanceof CollectRequest) {
            return ((CollectRequest) event).getPayload();
        } else {
            return null;
        }
    }
}
