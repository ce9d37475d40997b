/*
 * Drives push notifications end to end under Robolectric. A message JSON is handed to the
 * messaging service, which posts a notification for the message and a group summary, and the test
 * then fires the notification's tap and delete intents by hand. Posting, image download and event
 * reporting finish asynchronously, so every check waits on the shadow notification manager or on
 * the data the stub server collected. All messages share the same events tail, so delivered,
 * clicked and dismissed reports can be matched by name in the collected payloads. Each test gets a
 * fresh support object that owns the application, the stub server and the served files, and closes
 * it afterwards.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrinia.android.R;
import com.jalrinia.android.TestSupport;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.firebase.NUFirebaseMessagingService;
import com.jalrinia.android.tracker.firebase.configuration.PNCustomConfiguration;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.slf4j.LoggerFactory;

/**
 * Push notifications as Android runs them: the messaging service, the manifest receiver, the
 * notification's own tap and delete intents, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Tail of a message object. It holds the delivered, clicked and dismissed event lists and
     * closes the outer brace, so a caller must supply the opening brace, plus a trailing comma if
     * other keys come first.
     */
    private static final String EVENTS = "\"delivered\":[{\"name\":\"pn_delivered\",\"params\":[\"c1\"]}],"
            + "\"clicked\":[{\"name\":\"pn_clicked\"}],\"dismissed\":[{\"name\":\"pn_dismissed\"}]}";
    private TestSupport support;
    /**
     * The real manager is used to cancel notifications, and the shadow beside it reads back what
     * was posted, keyed by notification id.
     */
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        manager = (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // The stub serves this image under files/icon.png, and every message points at it through
        // big_icon_url as the large icon.
        support.image("icon.png", 8, 8, Color.BLUE);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Builds a full message whose tag becomes the notification id, so tag "12" is read back with
     * getNotification(12) and a non-numeric tag posts nothing. The body is a localized format
     * filled with the argument "5", and the small icon and colour are given as a resource name and
     * a hex string.
     */
    private String message(String tag) {
        return "{\"android\":{\"notification\":{\"tag\":\"" + tag + "\",\"title\":\"Hello\","
                + "\"body_loc_key\":\"pn_summary_format\",\"body_loc_args\":[\"5\"],"
                + "\"icon\":\"nextuser_iam_frame_background\",\"color\":\"#FF0000\"},"
                + "\"data\":{\"big_icon_url\":\"" + support.stub.baseUrl() + "files/icon.png\"}}," + EVENTS;
    }

    private void receive(String nuRn) {
        Bundle bundle = new Bundle();
        bundle.putString("_nu_rn", nuRn);
        // The bundle carries only the _nu_rn key, the same key buildNUNotification is given below.
        // The service is created afresh for each delivery.
        Robolectric.buildService(NUFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private void awaitCollected(String text) {
        TestSupport.await(text + " collected", () -> {
            // collectedData can throw a checked exception and the condition cannot, so it is
            // rethrown as an AssertionError; a failed read then fails the test instead of retrying
            // silently.
            try {
                return support.collectedData().stream().anyMatch(d -> d.contains(text));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void dataMessageIsShownWithSummaryAndDeliveryStartsTheSession() {
        receive(message("12"));
        // The test awaits the summary rather than id 12, then reads id 12 at once and relies on it
        // already being posted.
        TestSupport.await("summary", () -> notifications.getNotification(Integer.MAX_VALUE) != null);
        Notification shown = notifications.getNotification(12);
        assertEquals(support.app.getString(R.string.pn_channel_name), shown.getChannelId());
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        // The body text is pn_summary_format filled with the single argument from body_loc_args.
        assertEquals(support.app.getString(R.string.pn_summary_format, "5"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.nextuser_iam_frame_background, shown.getSmallIcon().getResId());
        assertEquals(Color.RED, shown.color);
        assertNotNull(shown.getLargeIcon());
        // The large icon must have been fetched from the stub, not only set on the notification.
        assertTrue(support.stub.requests().toString(), support.stub.requests().stream().anyMatch(r -> r.contains("/files/icon.png")));
        Notification summary = notifications.getNotification(Integer.MAX_VALUE);
        // With one message shown, the summary text is the same format filled with "1".
        assertEquals(support.app.getString(R.string.pn_summary_format, "1"), summary.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // Delivery is reported with its parameter joined after the name. This delivery alone opens
        // the one session counted below, since the test never calls initialized().
        awaitCollected("\"a0\":\"pn_delivered,c1\"");
        assertEquals(1, support.stub.sessions().size());
    }

    @Test
    public void tapOpensTheLauncherAndDismissRefreshesTheSummary() throws Exception {
        // A launcher activity is registered so the tap intent has an activity to resolve to;
        // without it nothing would start.
        ComponentName main = new ComponentName(support.app, "com.example.MainActivity");
        shadowOf(support.app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(support.app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        support.initialized();
        receive(message("7"));
        TestSupport.await("shown", () -> notifications.getNotification(Integer.MAX_VALUE) != null);
        Notification shown = notifications.getNotification(7);

        shown.contentIntent.send();
        TestSupport.await("launcher started", () -> shadowOf(support.app).peekNextStartedActivity() != null);
        assertEquals(main, shadowOf(support.app).getNextStartedActivity().getComponent());
        awaitCollected("\"a0\":\"pn_clicked\"");

        // Cancelling before firing the delete intent mirrors a swipe, so the notification is
        // already gone when the dismiss handling runs. The summary now covers no messages and is
        // expected to be removed too.
        manager.cancel(7);
        shown.deleteIntent.send();
        awaitCollected("\"a0\":\"pn_dismissed\"");
        TestSupport.await("summary cancelled", () -> notifications.getNotification(Integer.MAX_VALUE) == null);

        // The same tag 7 arrives again with the clicked event renamed. The second tap must report
        // pn_clicked_again, which shows the new tap intent carries the new message's events rather
        // than those of the first notification with that id.
        receive(message("7").replace("pn_clicked", "pn_clicked_again"));
        TestSupport.await("shown again", () -> notifications.getNotification(7) != null);
        notifications.getNotification(7).contentIntent.send();
        awaitCollected("\"a0\":\"pn_clicked_again\"");
    }

    @Test
    public void buildNUNotificationGivesTheNotificationOrTheReason() {
        PNCustomConfiguration configuration = new PNCustomConfiguration();
        configuration.setChannelID("app_channel");
        configuration.setGroupID("app_group");
        AtomicReference<Object> built = new AtomicReference<>();
        // The listener gets either a notification or an exception, and whichever arrives is
        // stored. The atomic reference makes the callback's result visible to the waiting test
        // thread.
        OnBuildNotificationListener listener = (notification, e) -> built.set(notification != null ? notification : e);
        TrackerCore.getInstance().buildNUNotification(support.app, Collections.singletonMap("_nu_rn", message("3")), configuration, listener);
        TestSupport.await("built", () -> built.get() != null);
        Notification notification = (Notification) built.get();
        // Channel and group come from the custom configuration, not from the defaults the
        // messaging service uses.
        assertEquals("app_channel", notification.getChannelId());
        assertEquals("app_group", notification.getGroup());
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));

        // Cleared so the second wait sees only the result of the second call.
        built.set(null);
        TrackerCore.getInstance().buildNUNotification(support.app, Collections.singletonMap("_nu_rn", "{not json"), configuration, listener);
        TestSupport.await("reason", () -> built.get() != null);
        assertTrue(built.get() instanceof NUException);
    }

    @Test
    public void messageWithoutAndroidConfigOrNumericTagPostsNothing() throws Exception {
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        logged.start();
        ((Logger) LoggerFactory.getLogger(NotificationBuilder.class)).addAppender(logged);
        support.initialized();
        receive("{" + EVENTS);
        // A message with no android part still reports delivery, and waiting for that report also
        // ensures this message was handled before the next one is sent.
        awaitCollected("\"a0\":\"pn_delivered,c1\"");
        receive(message("twelve"));
        TestSupport.await("logged", () -> logged.list.stream().anyMatch(e -> e.getFormattedMessage().contains("twelve")));
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertNull(notifications.getNotification(Integer.MAX_VALUE));
    }
}
