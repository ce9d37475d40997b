/*
 * Each create method turns a type, its data and the shared CoreContext into a Request, which is a
 * Task for TaskExecutor. There is one method per endpoint: tracking, session, device token and
 * mobile. extractResponse and extractPayload read a finished request's outcome back, as a Platform
 * and as a raw object.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.infrastructure.Event;
import com.jalrinia.android.infrastructure.Request;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.Platform;

/**
 * Builds the request for each kind of work and reads results back from finished requests.
 */
public interface RequestFactory {
    Request createTrackRequest(EventType type, Object data, CoreContext coreContext);

    Request createSessionRequest(EventType type, Object data, CoreContext coreContext);

    Request createDeviceTokenRequest(EventType type, Object data, CoreContext coreContext);

    Request createMobileRequest(EventType type, Object data, CoreContext coreContext);

    Platform extractResponse(Event event);

    Object extractPayload(Event event);
}
