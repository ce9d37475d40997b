/*
 * Routes each tracker event to the matching RequestFactory method on the TrackerCore singleton and
 * submits the resulting request to the TaskExecutor. Tracking, in-app message and session types
 * pass straight through, while push-token types first update stored preferences. Registration is
 * skipped when tracking is disabled or when the same token is already stored and marked as
 * submitted. Unregistering clears both the stored token and the submitted flag before the request
 * is built. Any other type throws NUUncheckedException.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.Request;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.PushRegistration;
import com.jalrinia.android.util.StringUtil;

public final class RequestDispatcher {

    public static void dispatch(final EventType type, final Object data) {
        final CoreContext context = TrackerCore.getInstance().state;
        final RequestFactory requestHandler = TrackerCore.getInstance().requestHandler;
        Request request = null;
        switch (type) {
            case TRACK_PURCHASE:
            case TRACK_USER:
            case TRACK_SCREEN:
            case TRACK_EVENT:
            case TRACK_USER_VARIABLES:
            case TRACK_USER_DEVICE: {
                request = requestHandler.createTrackRequest(type, data, context);
                break;
            }
            case NEW_INSTANT_IAM:
            case IAM_CHECK_EVENT: {
                request = requestHandler.createMobileRequest(type, data, context);
                break;
            }
            case SESSION_INITIALIZATION: {
                request = requestHandler.createSessionRequest(type, data, context);
                break;
            }
            case REGISTER_DEVICE_TOKEN:
            case UNREGISTER_DEVICE_TOKENS: {
                boolean value = true;
                final PushRegistration registration = (PushRegistration) data;
                // data must be a PushRegistration for both token types.
                final Application app = TrackerCore.getInstance().application;
                if (type.equals(EventType.REGISTER_DEVICE_TOKEN)) {
                    if (!TrackerCore.getInstance().state.credentials.enabled) {
                        return;
                    }
                    final String token = PreferenceStore.getString(app, "user_token_key");
                    value = PreferenceStore.getBoolean(app, "user_token_submitted_key");
                    // the same token was already submitted, nothing to send
                    if (!StringUtil.isEmpty(token) && token.equals(registration.deviceToken) && value) {
                        return;
                    }
                    // The new token is stored before the request is sent, so a later call with the
                    // same token still goes out until the submitted flag is true.
                    PreferenceStore.putString(app, "user_token_key", registration.deviceToken);
                } else {
                    value = false;
                    // Unregistration resets the stored state first, so a later registration of any
                    // token is sent again.
                    PreferenceStore.putString(app, "user_token_key", null);
                    PreferenceStore.putBoolean(app, "user_token_submitted_key", value);
                }
                request = requestHandler.createDeviceTokenRequest(type, data, context);
                break;
            }
            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + type + "!");
        }
        if (request != null) {
            TaskExecutor.getInstance().submit(request);
        }
    }
}
