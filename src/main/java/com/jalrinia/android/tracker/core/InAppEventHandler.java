/*
 * Reacts to completed tasks from TaskExecutor and feeds in-app messages to the display pipeline. A
 * fetched message is stored in InAppMessageCache, tracked as delivered, and its id is queued on
 * InAppDisplayManager.pendingMessageIds, which the DisplayWorker takes from. The sha list in the
 * cache holds keys of messages still to fetch. A tracked event triggers an IAM_CHECK_EVENT
 * request, and session start replays both the stored messages and the outstanding shas.
 * inAppTracker is created only in start, which trackAndQueueDelivery relies on.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.Gson;
import com.jalrinia.android.infrastructure.Event;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.core.rest.requests.CollectRequest;
import com.jalrinia.android.tracker.iam.InAppTracker;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppEventHandler implements EventListener, TrackerComponent {
    private static Logger log = LoggerFactory.getLogger(InAppEventHandler.class);
    private InAppTracker inAppTracker;

    @Override
    public final void start(CoreContext context) {
        TaskExecutor.getInstance().addListener(this);
        inAppTracker = new InAppTracker();
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void onEvent(Event event) {
        // Failed responses are ignored for every event type.
        if (!event.getResponse().isSuccess())
            return;
        switch (event.getType()) {
            case NEW_INSTANT_IAM:
                NUInAppMessageResponse shaResponse =(NUInAppMessageResponse) event.getResponse();
                try {
                    // With an empty message nothing is stored, and the sha stays in the cache for
                    // the next session.
                    if( !StringUtil.isEmpty(shaResponse.getMessage())) {
                        //1. Instantiate InApp message instance
                        InAppMessage inAppMessage = new Gson().fromJson(shaResponse.getMessage(), InAppMessage.class);
                        // If parsing yields null, nothing is stored or queued, but the sha below
                        // is still removed.
                        if(inAppMessage!=null) {
                            //2. Add to InApp cache
                            InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
                            try {
                                List<InAppMessage> messages = cache.getMessages();
                                if (messages == null) {
                                    messages = new ArrayList<>();
                                }
                                // An equal message already stored is removed first, so one copy
                                // remains, now at the end of the list.
                                if (messages.contains(inAppMessage)) {
                                    messages.remove(inAppMessage);
                                }
                                messages.add(inAppMessage);
                                cache.saveMessages(messages);
                            } catch (InAppException e) {
                                // A failed save is only logged; the message is still tracked and
                                // queued.
                                InAppMessageCache.LOG.warn("Could not persist inAppMessage:", e);
                            }
                            //3. Track and queue immediately
                            trackAndQueueDelivery(inAppMessage);
                        }
                        //4. Remove sha from cache
                        InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
                        try {
                            List<String> shaList = cache.getShaList();
                            // The list is saved even when the key was not in it.
                            if (shaList != null && !shaList.isEmpty() && shaList.contains(shaResponse.getKey())) {
                                shaList.remove(shaResponse.getKey());
                            }
                            cache.saveShaList(shaList);
                        } catch (InAppException e) {
                            InAppMessageCache.LOG.warn("Could not add new sha to app cache:", e);
                        }
                    }
                } catch (Exception e) {
                    // Any other failure, such as malformed JSON from Gson, is logged by message
                    // only, and the sha stays cached.
                    log.error(e.getMessage());
                }
                break;
            // The event itself must be a CollectRequest; its payload is forwarded unchanged as an
            // IAM_CHECK_EVENT.
            case TRACK_EVENT:
                //1. Dispatch check event to pull and match InApp messages
                CollectRequest collect = ((CollectRequest) event);
                try {
                    RequestDispatcher.dispatch(EventType.IAM_CHECK_EVENT, collect.getPayload());
                } catch(Exception e) {
                    log.error(e.getMessage());
                }
                break;
            case SESSION_INITIALIZATION:
                try {
                    InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
                    List<InAppMessage> messages = cache.getMessages();
                    if(messages != null && !messages.isEmpty()) {
                        for(InAppMessage message : messages) {
                            // Each stored message is tracked as delivered again and is queued
                            // unless its id is already pending.
                            trackAndQueueDelivery(message);
                        }
                    }
                    List<String> shaList = cache.getShaList();
                    if(shaList != null && !shaList.isEmpty()) {
                        for(String sha : shaList) {
                            // Each outstanding sha is fetched again; its NEW_INSTANT_IAM response
                            // then removes it from the list.
                            RequestDispatcher.dispatch(EventType.NEW_INSTANT_IAM, sha);
                        }
                    }
                } catch(InAppException e) {
                    // An InAppException thrown while reading the messages also skips the sha
                    // replay.
                    log.error(e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final int getPriority() {
        return 0;
    }


    /**
     * Tracks the delivered event with the message's tracking params, or null when it has no
     * interactions, then queues its id; the event is tracked on each call, even when the id is
     * already pending.
     */
    private void trackAndQueueDelivery(InAppMessage message) {
        try {
            //1 - Track "in app impression"
            inAppTracker.parseParams(message.getInteractions() != null ? message.getInteractions().getNuTrackingParams() : null);
            inAppTracker.trackEvent("_delivered");
            //2 - Push to InAppDisplay manager's tasks queue
            InAppDisplayManager inAppDisplayManager = TrackerCore.getInstance().getTracker(InAppDisplayManager.class);
            int messageId =  message.getId();
            // The id on display was already taken off the queue, so it can be queued again; offer
            // returns false on the full 100-slot queue, and the id is dropped.
            if(!inAppDisplayManager.pendingMessageIds.contains(messageId)){
                inAppDisplayManager.pendingMessageIds.offer(messageId);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }
}
