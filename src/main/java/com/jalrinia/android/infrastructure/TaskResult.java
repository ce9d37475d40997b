/*
 * A task's outcome as listeners test it; HttpResult counts any 2xx status as success.
 */
package com.jalrinia.android.infrastructure;

public interface TaskResult {
    boolean isSuccess();
}
