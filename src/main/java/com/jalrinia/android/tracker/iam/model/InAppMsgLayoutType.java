/*
 * Three layout shapes for an in-app message, with no data beyond each constant's name.
 */
package com.jalrinia.android.tracker.iam.model;

/**
 * How an in-app message is laid out: a strip, a centered card or the whole screen.
 */
public enum InAppMsgLayoutType {

    SKINNY,
    MODAL,
    FULL
}
