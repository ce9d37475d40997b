/*
 * Tracks the event example_opened, with one parameter, once per created activity, and the screen
 * Main on every resume, both through the tracker NextUser returns.
 */
package com.jalrinia.example;

import android.app.Activity;
import android.os.Bundle;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.model.NUEventBuilder;

/**
 * Tracks its screen when shown and an event when opened.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NextUser.getTracker().trackEvent(new NUEventBuilder("example_opened").addParameter("first").build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again after each pause, so every return to the activity tracks Main again.
        NextUser.getTracker().trackScreen("Main");
    }
}
