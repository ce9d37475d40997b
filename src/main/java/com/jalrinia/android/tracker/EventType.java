/*
 * Names the kinds of tracker work, from app and session setup to tracking, token handling and
 * in-app messages.
 */
package com.jalrinia.android.tracker;

public enum EventType {
    APPLICATION_INITIALIZATION,
    SESSION_INITIALIZATION,
    NEW_INSTANT_IAM,
    IAM_CHECK_EVENT,
    TRACK_EVENT,
    TRACK_SCREEN,
    TRACK_PURCHASE,
    IMAGE_DOWNLOAD,
    REGISTER_DEVICE_TOKEN,
    UNREGISTER_DEVICE_TOKENS,
    TRACK_USER,
    TRACK_USER_VARIABLES,
    TRACK_USER_DEVICE,
    REFRESHED_TOKEN,
    TASK_TYPE_NONE
}
