/*
 * Narrows execute to the result type T by delegating to executeCall, so subclasses implement only
 * executeCall.
 */
package com.jalrinia.android.infrastructure;

/**
 * A request whose result has the type T.
 */
public abstract class AbstractTask<T extends TaskResult> extends Request {

    protected abstract T executeCall();

    @Override
    public T execute() {
        return executeCall();
    }
}
