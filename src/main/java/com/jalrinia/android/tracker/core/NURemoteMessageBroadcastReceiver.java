/*
 * Handles the tracker's broadcasts for incoming remote messages and for taps on or dismissals of
 * its notifications. Apart from the tap's activity launch, the work is wrapped in tasks submitted
 * to TaskExecutor. A new message is parsed from a JSON map and then takes one of two paths. An
 * in-app message records its key and dispatches NEW_INSTANT_IAM, while a notification is posted
 * and its delivery events are tracked. Taps and dismissals update the stored active notification
 * ids, refresh the summary notification and track the events carried in the intent. A dismissal or
 * delivery with no session also starts the tracker without UI.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.tasks.AppInitializer;
import com.jalrinia.android.tracker.firebase.configuration.NUMobileInAppMsgRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.NURemoteMessage;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NURemoteMessageBroadcastReceiver extends BroadcastReceiver {
    static Logger logger = LoggerFactory.getLogger(NURemoteMessageBroadcastReceiver.class);
    /**
     * Created lazily by whichever task needs it first, then reused by later tasks of this receiver
     * instance.
     */
    NotificationBuilder notificationHelper;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored; unknown actions fall through the switch with
        // nothing done.
        if (StringUtil.isEmpty(action)) {
            return;
        }
        try {
            switch (action) {
                case "action_new_rm_msg":
                    // Runs as a "send_notification" task that always returns a successful
                    // NUCommunicationResponse; each exception inside is logged with its stack
                    // trace and not rethrown.
                    TaskExecutor.getInstance().submit(TaskFactory.createTask(new Callable<TaskResult>() {
                        @Override
                        public final TaskResult call() {
                            try {
                                Map<String, String> dataMessage = null;
                                // dataMessage stays null when the extra is missing, and is then
                                // passed as null to RemoteMessageParser.parse.
                                if (intent.getExtras() != null && !intent.getExtras().isEmpty() &&
                                        intent.getExtras().containsKey("data_message_key")) {
                                    Type typeToken = new TypeToken<Map<String, String>>() {
                                    }.getType();
                                    dataMessage = GsonUtils.deserializeJSONObject(intent.getExtras().getString("data_message_key"), typeToken);
                                }
                                NURemoteMessage remoteMessage = RemoteMessageParser.parse(dataMessage);
                                // A null result from the parser ends the task as a success, with
                                // nothing cached, shown or tracked.
                                if (remoteMessage == null) {
                                    logger.info("New remote Message: " + null);
                                    return new NUCommunicationResponse(true);
                                }

                                logger.info("New remote Message:" + remoteMessage.toString());
                                switch (remoteMessage.getType()) {
                                    case MOBILE_IN_APP_MSG:
                                        NUMobileInAppMsgRemoteMessage inAppMsgRemoteMessage = (NUMobileInAppMsgRemoteMessage) remoteMessage;
                                        InAppMessageCache iamCache;
                                        // Without a session, a standalone InAppMessageCache over a
                                        // new FileStorage is used instead of the session's
                                        // tracker.
                                        if (TrackerCore.getInstance().hasSession()) {
                                            iamCache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
                                        } else {
                                            iamCache = new InAppMessageCache(new FileStorage(context));
                                        }
                                        String shaKey = inAppMsgRemoteMessage.getShaKey();
                                        try {
                                            List<String> shaKeys = iamCache.getShaList();
                                            if (shaKeys == null) {
                                                shaKeys = new ArrayList<>();
                                            }
                                            // The key is appended without a duplicate check, so a
                                            // repeated message adds it again. A failure to read or
                                            // save the list is only logged, and the dispatch below
                                            // still happens.
                                            shaKeys.add(shaKey);
                                            iamCache.saveShaList(shaKeys);
                                        } catch (InAppException e) {
                                            InAppMessageCache.LOG.warn("Could not add new sha to app cache:", e);
                                        }
                                        RequestDispatcher.dispatch(EventType.NEW_INSTANT_IAM, inAppMsgRemoteMessage.getShaKey());
                                        break;
                                    case NOTIFICATION:
                                        NUNotificationRemoteMessage notificationRemoteMessage = (NUNotificationRemoteMessage) remoteMessage;
                                        if (notificationHelper == null) {
                                            notificationHelper = new NotificationBuilder();
                                        }
                                        try {
                                            Notification notification = notificationHelper.buildNotification(context,
                                                    notificationRemoteMessage, notificationHelper.getDefaultConfiguration(context));
                                            if (notification != null) {
                                                // The notification id is the tag parsed as an
                                                // integer. A non-numeric or missing tag throws,
                                                // which skips the notify, the summary and the
                                                // delivery tracking, and is then logged by the outer
                                                // catch.
                                                int notificationId = Integer.valueOf(notificationRemoteMessage.getAndroidConfig().getNotification().getTag());
                                                // Below API 23 the ids of shown notifications are
                                                // kept in preferences as one comma-joined string
                                                // under active_notifications_ids_key; for example,
                                                // ids 3 and 7 are stored as "3,7" or "7,3",
                                                // following the set's iteration order.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                    Set<String> activeIds = NotificationBuilder.getActiveNotificationIds(context);
                                                    activeIds.add(String.valueOf(notificationId));
                                                    PreferenceStore.putString(context, "active_notifications_ids_key",
                                                            StringUtil.join(activeIds, ","));
                                                }
                                                NotificationManagerCompat.from(context).notify(notificationId, notification);
                                                // The summary is refreshed after every posted
                                                // notification, using the message's Android
                                                // notification config.
                                                notificationHelper.showSummaryNotification(context, notificationHelper.getDefaultConfiguration(context),
                                                        notificationRemoteMessage.getAndroidConfig().getNotification());
                                            }
                                        } catch (NUException e) {
                                            NotificationBuilder.log.error(e.getMessage(), e);
                                        }

                                        // Delivery events are tracked even when building the
                                        // notification failed with NUException or returned null;
                                        // without a session the tracker is also started without
                                        // UI.
                                        if (NextUser.getTracker().hasSession()) {
                                            NextUser.getTracker().trackEvents(notificationRemoteMessage.getDeliveredTrackActions());
                                        } else {
                                            trackEventsAndInitialize(context, notificationRemoteMessage.getDeliveredTrackActions());
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                //swallow
                                logger.error(e.getMessage(), e);
                            }
                            return new NUCommunicationResponse(true);
                        }
                    }, "send_notification"));

                    break;
                // A tap restarts the app's launch activity as a new task, clearing the old one,
                // then removes the notification id and tracks the tap events. Because shouldTrack
                // is false, tracking goes straight to NextUser's tracker even without a session.
                case "nu_pn_tap":
                    context.startActivity(Intent.makeRestartActivityTask(context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName())
                            .getComponent()));
                    TaskExecutor.getInstance().submit(buildDeleteNotificationTask(context, intent, false));
                    break;
                case "nu_pn_delete":
                    // A dismissal passes shouldTrack true, so with no session the events are
                    // tracked and the tracker is started without UI.
                    TaskExecutor.getInstance().submit(buildDeleteNotificationTask(context, intent, true));
                    break;
            }
        } catch (Exception e) {
            //swallow
            logger.error(e.getMessage());
        }
    }

    /**
     * Builds the task used by both taps and dismissals. Below API 23 it removes the id under
     * deleted_notification_ids_key from the stored active ids. It then refreshes the summary with
     * no notification details, and deserializes and tracks the events JSON under
     * notification_track_event_key.
     */
    private Task buildDeleteNotificationTask(final Context context, final Intent intent, final boolean shouldTrack) {
        return TaskFactory.createTask(new Callable<TaskResult>() {
            @Override
            public final TaskResult call() throws Exception {
                if (notificationHelper == null) {
                    notificationHelper = new NotificationBuilder();
                }
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && intent != null && intent.getExtras() != null
                            && intent.getExtras().containsKey("deleted_notification_ids_key")) {
                        int notificationId = intent.getExtras().getInt("deleted_notification_ids_key");
                        Set<String> activeIds = NotificationBuilder.getActiveNotificationIds(context);
                        activeIds.remove(String.valueOf(notificationId));
                        PreferenceStore.putString(context, "active_notifications_ids_key",
                                StringUtil.join(activeIds, ","));
                    }
                    // Runs on every tap or dismissal, including on API 23 and above, where no ids
                    // are stored here.
                    notificationHelper.showSummaryNotification(context, notificationHelper.getDefaultConfiguration(context), null);
                } catch (NUException e) {
                    NotificationBuilder.log.error(e.getMessage(), e);
                }
                // Exceptions from here on, unlike NUException above, propagate out of call() to
                // the task that runs it.
                String eventsJson = (String) intent.getExtras().get("notification_track_event_key");
                final Type typeToken = new TypeToken<List<NUEvent>>() {
                }.getType();
                final List<NUEvent> events = GsonUtils.deserializeJSONObject(eventsJson, typeToken);
                // With shouldTrack false the events always go to NextUser's tracker; with true
                // they go through trackEventsAndInitialize only when there is no session.
                if (shouldTrack && !NextUser.getTracker().hasSession()) {
                    trackEventsAndInitialize(context, events);
                } else {
                    NextUser.getTracker().trackEvents(events);
                }
                return new NUCommunicationResponse(true);
            }
        }, "delete_notification");
    }

    // Tracks the events and, when there is still no session, initializes the tracker without UI
    private static void trackEventsAndInitialize(Context context, List<NUEvent> events) throws NUException {
        // Events are passed to TrackerCore before the session check, so they are handed over even
        // when the tracker has to be started afterwards.
        TrackerCore.getInstance().trackEvents(events);
        if (!TrackerCore.getInstance().hasSession()) {
            //initializeApp without UI
            final CoreContext coreContext = new CoreContext();
            // Loads configuration, runs setup and configures endpoints on this new CoreContext in
            // that order, then stores the application on TrackerCore, all before the low-level
            // tracker is started.
            coreContext.configuration.load(context);
            coreContext.setup(context);
            AppInitializer.configureEndpoints(coreContext);
            TrackerCore.getInstance().application = (Application) context.getApplicationContext();
            // The new context is attached to the low-level tracker before start so the session runs
            // with it.
            TrackerCore.getInstance().getTracker(LowLevelTracker.class).context = coreContext;
            TrackerCore.getInstance().getTracker(LowLevelTracker.class).start(coreContext);
        }
    }
}
