/*
 * Each value names one kind of request; an observer receives one of them with each outcome.
 */
package com.jalrinia.android.tracker;

/**
 * The requests observers are told about.
 */
public enum NUTrackEvent {
    SESSION_INITIALIZATION,
    TRACK_EVENT,
    TRACK_SCREEN,
    TRACK_PURCHASE,
    TRACK_USER,
    TRACK_USER_VARIABLES
}
