/*
 * Initializes the shared tracker with this Application as soon as the process creates it, which
 * Android does before any activity starts.
 */
package com.jalrinia.example;

import android.app.Application;

import com.jalrinia.android.tracker.core.NextUser;

/**
 * Starts the SDK with the app.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NextUser.getTracker().initialize(this);
    }
}
