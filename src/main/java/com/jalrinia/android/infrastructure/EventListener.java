/*
 * TaskExecutor reads getPriority only when a listener is added, so a later change does not reorder
 * it.
 */
package com.jalrinia.android.infrastructure;

/**
 * Told of every finished task; listeners with a higher priority are told first.
 */
public interface EventListener {
    void onEvent(Event event);

    int getPriority();
}
