/*
 * Base type for push payload messages; getType is how a parsed instance reveals which concrete
 * message it is.
 */
package com.jalrinia.android.tracker.firebase.configuration;

/**
 * A message parsed from a push data payload. Each subclass returns its type as a constant, since
 * Gson builds the instances without running constructors.
 */
public abstract class NURemoteMessage {

    public abstract NURemoteMessageType getType();
}
