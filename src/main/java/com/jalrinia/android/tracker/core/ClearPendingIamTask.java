/*
 * Runs on the TaskExecutor after dismissMessage submits it, ending one display cycle of the
 * DisplayWorker. It updates the stored list under cacheLock and takes manager.lock only after
 * releasing cacheLock, to notify the waiting worker.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;

import java.util.List;
import java.util.concurrent.Callable;

// Lowers the display limit of the shown message, clears the pending in-app view, then frees the
// display worker for the next message
final class ClearPendingIamTask implements Callable {
    final InAppDisplayManager manager;

    ClearPendingIamTask(InAppDisplayManager manager) {
        this.manager = manager;
    }

    @Override
    public final NUCommunicationResponse call() throws Exception {
        InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
        synchronized (cache.cacheLock) {
            InAppMessage currentMessage = cache.inAppView.message;
            // A negative limit skips both the decrement and the stored-list update; only the
            // pending view is cleared.
            if (currentMessage.getDisplayLimit() >= 0) {
                // Example: limit 3 becomes 2 and the message is re-added at the end of the list;
                // limit 0 means this was the last display, so it is removed and not re-added.
                boolean isDisplayedForTheLastTime = currentMessage.getDisplayLimit() == 0;
                if (!isDisplayedForTheLastTime) {
                    currentMessage.setDisplayLimit(currentMessage.getDisplayLimit() - 1);
                }
                try {
                    List<InAppMessage> messages = cache.getMessages();
                    // Nothing is saved when the list is missing or holds no equal message.
                    if (messages != null && messages.contains(currentMessage)) {
                        messages.remove(currentMessage);
                        if (!isDisplayedForTheLastTime) {
                            messages.add(currentMessage);
                        }
                        cache.saveMessages(messages);
                    }
                } catch (InAppException ex) {
                    InAppMessageCache.LOG.warn("Could not update inAppMessage #" + currentMessage.getId(), ex);
                }
            }
            cache.inAppView = null;
            InAppMessageCache.LOG.info("pending iam is null");
        }
        synchronized (manager.lock) {
            // notify wakes one thread waiting on lock, the DisplayWorker, which then takes the
            // next queued id.
            manager.lock.notify();
        }
        return new NUCommunicationResponse(true);
    }
}
