/*
 * Reports in-app message events to the NextUser tracker, attaching a parameter list parsed from
 * one comma-separated string.
 */
package com.jalrinia.android.tracker.iam;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public final class InAppTracker {

    private List<String> params;

    public InAppTracker() { }

    public InAppTracker(String params) {
        parseParams(params);
    }

    public final void parseParams(String paramsStr) {
        if (!StringUtil.isEmpty(paramsStr)) {
            // A fixed-size list; "a,b" gives [a, b], and trailing empty pieces are dropped, so
            // "a,," gives [a].
            params = Arrays.asList(paramsStr.split(","));
        } else {
            // A message without params does not keep those of the one parsed before it.
            params = null;
        }
    }

    public final void trackEvent(String action) {

        // Each event carries the params from the last parseParams call, which are null if that
        // string was null or empty.
        NUEvent event = new NUEvent(action,params);


        NextUser.getTracker().trackEvent(event);
    }
}
