/*
 * Runs the public tracker calls against the stub server and checks what reaches it: session
 * starts, queued and live events, screens, purchases, users, push tokens, and the results reported
 * to observers. Each test gets a fresh support object whose stub records sessions, collected
 * payloads, in-app checks and tokens. The work is asynchronous, so checks wait with
 * TestSupport.await, and the absence of traffic can only be shown by sleeping. Observer reports
 * are read from support.told as strings such as "TRACK_EVENT ok" or "TRACK_SCREEN failed".
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalrinia.android.TestSupport;
import com.jalrinia.android.tracker.NUTracker;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUPurchase;
import com.jalrinia.android.tracker.model.NUPurchaseItem;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;

import com.jalrinia.stubs.StubServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

/**
 * The tracking jobs from the public calls, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Waits until the stub holds at least count payloads across all its lists, then returns the
     * count-th one in collection order. So awaitData(2) is the second payload sent.
     */
    private String awaitData(int count) throws Exception {
        TestSupport.await(count + " collected", () -> support.stub.collected().values().stream().mapToInt(l -> l.size()).sum() >= count);
        return support.collectedData().get(count - 1);
    }

    @Test
    public void initializeStartsASession() {
        NUTracker tracker = support.initialized();
        assertTrue(tracker.hasSession());
        assertEquals(1, support.stub.sessions().size());
        // The device cookie the stub handed out is persisted under device_cookie_key.
        assertEquals(support.stub.sessions().get(0).deviceCookie, PreferenceStore.getString(support.app, "device_cookie_key"));
        TestSupport.await("observer", () -> support.told.contains("SESSION_INITIALIZATION ok"));
    }

    @Test
    public void eventsTrackedBeforeTheSessionAreSentOnceItStarts() throws Exception {
        // The events are tracked through the singleton before initialize, so they are held until a
        // session exists.
        NextUser.getTracker().trackEvents(java.util.Arrays.asList(new NUEventBuilder("open").build(), new NUEventBuilder("buy").addParameter("x").build()));
        support.initialized();
        String data = awaitData(1);
        // Both queued events arrive in one payload, as a0 and a1.
        assertTrue(data, data.contains("\"a0\":\"open\"") && data.contains("\"a1\":\"buy,x\""));
        // Sending events also triggers an in-app message check.
        TestSupport.await("in-app check", () -> !support.stub.iamChecks().isEmpty());
        TestSupport.await("observer", () -> support.told.contains("TRACK_EVENT ok"));
    }

    @Test
    public void screenIsSentAsPageView() throws Exception {
        support.initialized().trackScreen("Home");
        // With no scheme set, the application's package name is used.
        assertEquals("android-com.jalrinia.android://Home", new JSONObject(awaitData(1)).getString("pv0"));
    }

    @Test
    public void purchaseIsSentThenCompleted() throws Exception {
        NUPurchaseItem item = new NUPurchaseItem("shoe");
        item.setPrice(9.5);
        support.initialized().trackPurchase(new NUPurchase(19.0, Collections.singletonList(item)));
        assertTrue(awaitData(1).contains("\"pu0\":\"19.0,shoe=price:9_dot_5\""));
        // The purchase is followed by a second payload carrying a purchase_completed event.
        assertTrue(awaitData(2).contains("\"a0\":\"purchase_completed\""));
        TestSupport.await("observer", () -> support.told.contains("TRACK_PURCHASE ok"));
    }

    @Test
    public void userAndVariablesAreSentAndMergedLocally() throws Exception {
        NUTracker tracker = support.initialized();
        NUUser user = new NUUser("u1");
        user.setEmail("a@b.c");
        tracker.trackUser(user);
        String data = awaitData(1);
        assertTrue(data, data.contains("\"s\":\"") && data.contains("uid=u1") && data.contains("email=a@b.c"));
        NUUserVariables variables = new NUUserVariables();
        variables.addVariable("plan", "gold");
        tracker.trackUserVariables(variables);
        assertTrue(awaitData(2).contains("\"sv0\":\"plan=gold\""));
        // The variables are merged into the locally held user as well as sent.
        assertEquals("gold", TrackerCore.getInstance().getUser().getUserVariables().getVariables().get("plan"));
        TestSupport.await("observer", () -> support.told.contains("TRACK_USER_VARIABLES ok"));
    }

    @Test
    public void unregisteredObserverIsNoLongerTold() throws Exception {
        NUTracker tracker = support.initialized();
        tracker.unregisterObserver(support.observer);
        tracker.trackScreen("Home");
        awaitData(1);
        // A report that must not come cannot be awaited, so a short sleep gives it time to appear
        // before the check.
        Thread.sleep(200);
        assertFalse(support.told.toString(), support.told.contains("TRACK_SCREEN ok"));
    }

    @Test
    public void serverErrorIsToldToObservers() {
        TrackerCore tracker = support.initialized();
        // The stub refuses an unknown session cookie, so the screen view fails and nothing is
        // collected.
        tracker.state.sessionCookie = "expired";
        tracker.trackScreen("Home");
        TestSupport.await("refused", () -> support.told.contains("TRACK_SCREEN failed"));
        assertTrue(support.stub.collected().isEmpty());
    }

    @Test
    public void unreachableServerIsToldToObservers() {
        NUTracker tracker = support.initialized();
        support.stub.stop();
        tracker.trackEvent(new NUEventBuilder("buy").build());
        TestSupport.await("failure", () -> support.told.contains("TRACK_EVENT failed"));
    }

    @Test
    public void sessionIsStartedAgainWhenTheNetworkComesBack() throws Exception {
        // The stub is down before initialize, so the first session attempt fails.
        support.stub.stop();
        NextUser.getTracker().registerObserver(support.observer);
        NextUser.getTracker().initialize(support.app);
        TestSupport.await("failed session", () -> support.told.contains("SESSION_INITIALIZATION failed"));
        // A new stub starts on the same port and folder, and the connectivity broadcast is what
        // makes the tracker retry the session.
        StubServer stub = StubServer.start(support.stub.port(), support.folder);
        try {
            support.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.await("session", NextUser.getTracker()::hasSession);
            // Sessions are counted on the new stub. It is stopped in finally so it never outlives
            // the test, even if the wait fails.
            assertEquals(1, stub.sessions().size());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void disabledTrackerSendsNothing() throws Exception {
        NUTracker tracker = support.initialized();
        tracker.disable();
        tracker.trackScreen("Home");
        // Half a second is allowed for any send before checking that none arrived.
        Thread.sleep(500);
        assertTrue(support.stub.collected().isEmpty());
    }

    @Test
    public void missingWidFailsInitializationWithItsReason() throws Exception {
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        logged.start();
        ((Logger) LoggerFactory.getLogger(TrackerCore.class)).addAppender(logged);
        // The properties have no wid. The failure is only logged, so the test waits for a log line
        // naming wid.
        support.properties("api_key=k1\n");
        NextUser.getTracker().initialize(support.app);
        TestSupport.await("logged reason", () -> logged.list.stream().anyMatch(e -> e.getFormattedMessage().contains("wid")));
        assertFalse(NextUser.getTracker().hasSession());
        assertTrue(support.stub.sessions().isEmpty());
    }

    @Test
    public void pushTokenIsRegisteredThenUnregistered() throws Exception {
        TrackerCore tracker = (TrackerCore) support.initialized();
        // The stub keys tokens by device id.
        String device = tracker.state.deviceId;
        tracker.submitRegistrationToken("tok-1");
        TestSupport.await("token", () -> support.stub.tokens().containsKey(device));
        assertEquals("{\"token\":\"tok-1\",\"provider\":\"google\"}", support.stub.tokens().get(device));
        assertEquals("tok-1", PreferenceStore.getString(support.app, "user_token_key"));
        // Registering a token also sends an android_subscribed event, followed by a user variable
        // of the same name set to true.
        assertTrue(awaitData(1).contains("\"a0\":\"android_subscribed\""));
        assertTrue(awaitData(2).contains("\"sv0\":\"android_subscribed=true\""));
        TestSupport.await("observer", () -> support.told.contains("TRACK_USER_VARIABLES ok"));
        tracker.submitRegistrationToken("tok-2");
        // A second token replaces the first under the same device.
        TestSupport.await("second token", () -> support.stub.tokens().getOrDefault(device, "").contains("tok-2"));
        tracker.unregisterRegistrationToken();
        TestSupport.await("token dropped", () -> !support.stub.tokens().containsKey(device));
        // Unregistering deletes the token at the stub and clears both the stored token and the
        // submitted flag.
        assertNull(PreferenceStore.getString(support.app, "user_token_key"));
        assertFalse(PreferenceStore.getBoolean(support.app, "user_token_submitted_key"));
    }

    @Test
    public void pushTokenIsDroppedWithoutCredentials() throws Exception {
        // These properties have a wid and the URLs but no api_key.
        support.properties("wid=w1\ntracker_url=" + support.stub.baseUrl() + "\nai_url=" + support.stub.baseUrl() + "\n");
        TrackerCore tracker = (TrackerCore) support.initialized();
        tracker.submitRegistrationToken("tok-1");
        // Without credentials the token is not even stored.
        assertNull(PreferenceStore.getString(support.app, "user_token_key"));
        tracker.trackScreen("Home");
        // The screen view is awaited so the tracker has been sending before the stub's tokens are
        // checked as empty.
        awaitData(1);
        assertTrue(support.stub.tokens().isEmpty());
    }
}
