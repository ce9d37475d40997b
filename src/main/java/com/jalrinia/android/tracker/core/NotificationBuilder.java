/*
 * Builds Android notifications from a remote message and maintains a group summary for them.
 * buildNotification creates the channel when the platform needs one and wires tap and dismiss
 * broadcasts to NURemoteMessageBroadcastReceiver, each carrying the notification id and serialized
 * track actions. It also resolves localized texts and may download a large icon through a lazily
 * made ImageLoader. showSummaryNotification counts the app's active notifications and posts or
 * cancels the summary under the reserved id Integer.MAX_VALUE. summaryFormat is filled only by
 * getDefaultConfiguration, so that call must come before a summary is shown.
 */
package com.jalrinia.android.tracker.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrinia.android.R;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.core.internal.ImageRequest;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.firebase.configuration.AndroidConfig;
import com.jalrinia.android.tracker.firebase.configuration.AndroidNotification;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.PNCustomConfiguration;
import com.jalrinia.android.util.AndroidUtil;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationBuilder {
    static Logger log = LoggerFactory.getLogger(NotificationBuilder.class);
    /**
     * Built once by getDefaultConfiguration and reused by this instance.
     */
    private PNCustomConfiguration channelConfig;
    private ImageLoader imageLoader;
    private String summaryFormat;

    /**
     * Logs and rethrows any NUException; a null result from buildNotification is passed through.
     */
    final Notification createNotification(Context context, NUNotificationRemoteMessage message, PNCustomConfiguration customParams) throws NUException {
        try {
            return buildNotification(context, message, customParams);
        } catch (NUException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Reads a comma-separated id list from preferences; an empty or missing value gives an empty
     * set, and duplicates collapse, so "3,7,3" gives {"3","7"}.
     */
    static Set<String> getActiveNotificationIds(Context context) {
        String idsBulk = PreferenceStore.getString(context, "active_notifications_ids_key");
        if (StringUtil.isEmpty(idsBulk)) {
            return new HashSet<>();
        }
        return new HashSet<String>(Arrays.asList(idsBulk.split(",")));
    }

    /**
     * Only the first call reads the resources; later contexts are ignored, and the same object is
     * returned.
     */
    final PNCustomConfiguration getDefaultConfiguration(Context context) {
        if (channelConfig == null) {
            channelConfig = new PNCustomConfiguration();
            channelConfig.setChannelID(context.getString(R.string.pn_channel_name));
            channelConfig.setChannelDescription(context.getString(R.string.pn_channel_description));
            channelConfig.setGroupID(context.getString(R.string.nu_notifications_group));
            summaryFormat = context.getString(R.string.pn_summary_format);
        }
        return channelConfig;
    }

    final Notification buildNotification(Context context, NUNotificationRemoteMessage message, PNCustomConfiguration customParams) throws NUException {
        try {
            AndroidConfig androidConfig = message.getAndroidConfig();
            // Null means no notification is built: the Android config is missing, the notification
            // is missing, or there is no NotificationManager on Android O and later.
            if (androidConfig == null) return null;
            AndroidNotification androidNotification = androidConfig.getNotification();
            if (androidNotification == null) return null;
            //init channel
            NotificationCompat.Builder builder = createChannelBuilder(context, customParams.getChannelID(), customParams.getChannelDescription());
            if (builder == null) return null;
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            customParams.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            customParams.setVibratePattern(new long[]{0, 100, 100, 100, 100, 100});
            // Updates to a notification that is already showing do not alert again.
            builder.setOnlyAlertOnce(true);
            builder.setGroup(customParams.getGroupID());
            //setup 'Tap'
            int tapNotificationId = Integer.valueOf(androidNotification.getTag());
            Intent tapIntent = new Intent(context, NURemoteMessageBroadcastReceiver.class);
            tapIntent.setAction("nu_pn_tap");
            // Tap and dismiss both carry the id under the same extra key; only the action and the
            // track actions differ.
            tapIntent.putExtra("deleted_notification_ids_key", tapNotificationId);
            tapIntent.putExtra("notification_track_event_key",
                    GsonUtils.serializeJSONObject(message.getClickedTrackActions()));
            // FLAG_CANCEL_CURRENT, as for the delete intent below, so a tap sends the newest extras.
            builder.setContentIntent(PendingIntent.getBroadcast(context,
                    tapNotificationId, tapIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            //setup 'Dismiss'
            int deleteNotificationId = Integer.valueOf(androidNotification.getTag());
            Intent deleteIntent = new Intent(context, NURemoteMessageBroadcastReceiver.class);
            deleteIntent.setAction("nu_pn_delete");
            deleteIntent.putExtra("deleted_notification_ids_key", deleteNotificationId);
            deleteIntent.putExtra("notification_track_event_key",
                    GsonUtils.serializeJSONObject(message.getDismissedTrackActions()));
            builder.setDeleteIntent(PendingIntent.getBroadcast(context,
                    deleteNotificationId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            //Setup texts
            String title =(!StringUtil.isEmpty(androidNotification.getTitleLocKey())
                    ? AndroidUtil.buildStringByResourceName(context, androidNotification.getTitleLocKey(), androidNotification.getTitleLocArgs())
                    : androidNotification.getTitle());
            builder.setContentTitle(title);
            String body = (!StringUtil.isEmpty(androidNotification.getBodyLocKey())
                    ? AndroidUtil.buildStringByResourceName(context, androidNotification.getBodyLocKey(), androidNotification.getBodyLocArgs())
                    : androidNotification.getBody());
            builder.setContentText(body);
            // The expanded view shows the full body, which the single content line may truncate.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            //Setup 'Icon'
            builder.setSmallIcon(getSmallIconResId(context, androidNotification));
            // A large icon is loaded only when the data map has a non-empty big_icon_url.
            if(androidConfig.getData() != null && androidConfig.getData().containsKey("big_icon_url")
                    && !StringUtil.isEmpty(androidConfig.getData().get("big_icon_url"))) {
                ImageRequest loadImageRequest = new ImageRequest();
                loadImageRequest.width = context.getResources().getInteger(R.integer.large_icon_size);
                loadImageRequest.height = context.getResources().getInteger(R.integer.large_icon_size);
                // Requested as a square of large_icon_size and decoded circular.
                loadImageRequest.circular = true;
                loadImageRequest.url = androidConfig.getData().get("big_icon_url");
                // Made with its own FileStorage instead of through start, so images go to the same
                // Images cache folder. loadBitmap may download, so with an icon URL this method
                // must run off the main thread.
                if (imageLoader == null) {
                    imageLoader = new ImageLoader(new FileStorage(context));
                }
                // The first call downloads into the cache when needed, so the second finds the
                // file on disk and only decodes it; a failed load leaves the large icon unset.
                if (imageLoader.loadBitmap(loadImageRequest) != null) {
                    builder.setLargeIcon(imageLoader.loadBitmap(loadImageRequest));
                }
            }
            //Setup 'Color'
            if (!StringUtil.isEmpty(androidNotification.getColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(Color.parseColor(androidNotification.getColor()));
            }
            return builder.build();
        } catch (Exception e) {
            // Every failure, including runtime ones, reaches callers as NUException.
            throw new NUException(e.getMessage(), e);
        }
    }

    /**
     * Uses the drawable named by the notification's icon, else the application icon.
     */
    private static int getSmallIconResId(Context context, AndroidNotification notificationValue) throws PackageManager.NameNotFoundException {
        if (notificationValue != null && !StringUtil.isEmpty(notificationValue.getIcon())) {
            return AndroidUtil.getResourceIdByName(context, notificationValue.getIcon(), "drawable");
        }

        return AndroidUtil.getApplicationIconResId(context);
    }

    private static NotificationCompat.Builder createChannelBuilder(Context context, String channelName, String description) {
        // Channels exist only from Android O; below it, the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //return appropriate NotificationChannelBuilder
            NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return null;
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelName);
    }

    final void showSummaryNotification(Context context, PNCustomConfiguration customParams, AndroidNotification defaultIcon) throws NUException {
        try {
            Thread.sleep(100L);
            int count;
            // From Android M the system lists this app's active notifications; earlier versions
            // fall back to the ids kept in preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    StatusBarNotification[] statusBarNotifications = manager.getActiveNotifications();
                    count = statusBarNotifications.length;
                    boolean containsSummaryNotification = false;
                    for (StatusBarNotification notification : statusBarNotifications) {
                        // Integer.MAX_VALUE is the summary's own id, so the summary is not
                        // counted: with 4 active entries including it, count is 3.
                        if (notification.getId() == Integer.MAX_VALUE) {
                            containsSummaryNotification = true;
                            break;
                        }
                    }
                    if (containsSummaryNotification) {
                        count = statusBarNotifications.length - 1;
                    }
                } else {
                    // Without a NotificationManager the count is 0, and the summary is cancelled.
                    count = 0;
                }
            } else {
                Set<String> activeNotifications = getActiveNotificationIds(context);
                count = activeNotifications.size();
            }
            NotificationManagerCompat notificationService = NotificationManagerCompat.from(context);
            if (count > 0) {
                // The count is passed to the format as a string, such as "3".
                String summaryContent = String.format(summaryFormat, String.valueOf(count));
                NotificationCompat.Builder builder = createChannelBuilder(context, customParams.getChannelID(), customParams.getChannelDescription());
                if (builder == null) return;
                // setup basic builder properties
                builder.setSmallIcon(getSmallIconResId(context, defaultIcon));
                builder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summaryContent));
                // setup group properties for builder (summary)
                builder.setGroup(customParams.getGroupID());
                // Sharing the group id set in buildNotification marks this as the summary of those
                // notifications.
                builder.setGroupSummary(true);
                // Posting under the same id replaces any earlier summary, so at most one exists;
                // when nothing else is active, it is cancelled instead.
                notificationService.notify(Integer.MAX_VALUE, builder.build());
            } else {
                notificationService.cancel(Integer.MAX_VALUE);
            }
        } catch (Exception e) {
            throw new NUException(e.getMessage(), e);
        }
    }
}
