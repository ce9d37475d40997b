package com.jalrinia.android.infrastructure;

/**
 * A task that talks to a server.
 */
public abstract class Request extends Task {
}
