/*
 * Plain holder filled field by field; both fields stay null until they are set.
 */
package com.jalrinia.android.tracker.core.internal;

/**
 * A viewed screen: scheme is the app's name, path the screen's.
 */
public final class ScreenView {
    public String scheme;
    public String path;
}
