/*
 * The calls an app makes on the tracker. It starts with initialize and the Application, then
 * reports screens, events, purchases and user data, singly or in lists, sets the user, registers
 * observers and can be disabled. Every track call returns a boolean, and the outcome of each
 * request is passed to registered observers as an NUTrackEvent.
 */
package com.jalrinia.android.tracker;

import android.app.Application;

import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUPurchase;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;

import java.util.List;

/**
 * What an app calls to track; NextUser.getTracker() gives it.
 */
public interface NUTracker {
    void initialize(Application application);

    boolean hasSession();

    boolean trackScreen(String screenName);

    boolean trackEvent(NUEvent event);

    boolean trackEvents(List<NUEvent> events);

    boolean trackPurchase(NUPurchase purchase);

    boolean trackPurchases(List<NUPurchase> purchases);

    boolean trackUser(NUUser user);

    boolean trackUserVariables(NUUserVariables userVariables);

    void setUser(NUUser user);

    void disable();

    void registerObserver(NUTrackObserver observer);

    void unregisterObserver(NUTrackObserver observer);
}
