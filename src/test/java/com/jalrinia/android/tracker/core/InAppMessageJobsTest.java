/*
 * Drives in-app messages end to end against the stub server. A data message with a sha reaches the
 * broadcast receiver; the SDK fetches iam/<sha>.json, caches it, reports delivery and builds a
 * pending view, which appears in a fragment once an activity has been resumed for two seconds.
 * Helpers write message JSON into the stub folder, send the receiver intent, read the cache, and
 * count collected tracking data by substring. The tests then click the buttons and the close
 * button and check the started intents, the tracked events, and how pending messages and display
 * limits advance.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrinia.android.R;
import com.jalrinia.android.TestSupport;
import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.InAppMessageFragment;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgFullLayout;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgSkinnyLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In-app messages from the data message through the cache and the display worker to the fragment
 * on a resumed activity, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageJobsTest {
    /**
     * The tag under which the message fragment is found in the activity's fragment manager.
     */
    private static final String TAG = "nextuser.nextuser_iam_fragment";
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        // A 40 by 20 red PNG that every message's cover URL points to.
        support.image("cover.png", 40, 20, Color.RED);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Puts a message with every part on the stub under sha and returns its JSON.
     */
    private String message(String sha, int id, String type) throws Exception {
        // The footer texts fill buttons one and two. click0 opens a web URL and tracks sale_click
        // with b1, and click1 opens a deep link. nuTrackingParams "camp,7" is appended to the
        // SDK's own events, as the collected "a0" values such as "_delivered,camp,7" show.
        String json = "{\"id\":" + id + ",\"type\":\"" + type + "\",\"showDismiss\":true,\"displayLimit\":3,"
                + "\"body\":{\"header\":{\"text\":\"Hello\"},\"cover\":{\"url\":\"" + support.stub.baseUrl() + "files/cover.png\"},"
                + "\"title\":{\"text\":\"Sale\"},\"content\":{\"text\":\"Half price\"},\"footer\":[{\"text\":\"Shop\"},{\"text\":\"Later\"}]},"
                + "\"interactions\":{\"nuTrackingParams\":\"camp,7\",\"dismiss\":{\"action\":\"dismiss\"},"
                + "\"click0\":{\"action\":\"url\",\"value\":\"https://shop.example/sale\",\"trackEvents\":[{\"name\":\"sale_click\",\"params\":[\"b1\"]}]},"
                + "\"click1\":{\"action\":\"deep_link\",\"value\":\"app://home\"}}}";
        // The stub serves iam/<sha>.json from this folder, so this file is what a fetch for sha
        // returns.
        Files.write(support.folder.resolve("iam/" + sha + ".json"), json.getBytes(StandardCharsets.UTF_8));
        return json;
    }

    /**
     * Puts the message on the stub without its interactions.
     */
    private void withoutInteractions(String sha, int id, String type) throws Exception {
        String json = message(sha, id, type);
        // Cuts the JSON at the interactions key and closes the outer object. The message then has
        // no tracking params, so its events carry no suffix, for example "_delivered" instead of
        // "_delivered,camp,7".
        Files.write(support.folder.resolve("iam/" + sha + ".json"),
                (json.substring(0, json.indexOf(",\"interactions\"")) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The data message as NUFirebaseMessagingService hands it to the receiver.
     */
    private void send(String sha) throws Exception {
        // The sha is sent as JSON text in _nu_ri, which is itself JSON text in the
        // data_message_key extra, so it is serialized twice.
        Intent intent = new Intent("action_new_rm_msg").putExtra("data_message_key",
                new JSONObject().put("_nu_ri", new JSONObject().put("sha", sha).toString()).toString());
        // Called directly rather than broadcast, so onReceive runs synchronously on the test
        // thread.
        new NURemoteMessageBroadcastReceiver().onReceive(support.app, intent);
    }

    private InAppMessageCache cache() {
        // Prefers the cache owned by the running tracker, which holds the pending view. Before
        // initialization, a new cache over the same files reads the same stored lists.
        InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
        return cache != null ? cache : new InAppMessageCache(new FileStorage(support.app));
    }

    private List<InAppMessage> cached() {
        try {
            return cache().getMessages();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<String> shas() {
        try {
            return cache().getShaList();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private long collected(String part) {
        try {
            // Matches part as plain text. A pattern like "a0":"_delivered" counts only events
            // without tracking params, while "_delivered" alone counts both kinds.
            return support.collectedData().stream().filter(d -> d.contains(part)).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resumes a portrait activity and runs the main looper clock past the 2 s delay.
     */
    private Activity resumed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After 1.9 s no fragment may exist yet; the further 0.2 s takes the clock past the 2 s
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(activity.getFragmentManager().findFragmentByTag(TAG));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /**
     * The view of the message fragment, once the pending view is built and an activity resumed.
     */
    private View shown() {
        // A pending view must be ready before the activity resumes, otherwise there is nothing to
        // show.
        TestSupport.await("pending view", () -> cache().getInAppView() != null);
        Activity activity = resumed();
        TestSupport.await("fragment", () -> activity.getFragmentManager().findFragmentByTag(TAG) != null);
        View view = activity.getFragmentManager().findFragmentByTag(TAG).getView();
        // The fragment's view must sit inside the in_app_msg_mask container.
        assertEquals(R.id.in_app_msg_mask, ((View) view.getParent()).getId());
        assertEquals("Hello", text(view, R.id.nextuser_iam_main_header_text));
        assertEquals("Sale", text(view, R.id.nextuser_iam_secondary_header));
        assertEquals("Half price", text(view, R.id.nextuser_iam_text));
        assertEquals("Shop", text(view, R.id.nextuser_iam_button_one));
        assertEquals("Later", text(view, R.id.nextuser_iam_button_two));
        assertEquals(View.VISIBLE, view.findViewById(R.id.nextuser_iam_regular_close_button).getVisibility());
        ImageView image = view.findViewById(R.id.nextuser_iam_image);
        // A decoded cover with a width above 0 shows that the image was downloaded and bound.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        return view;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Hidden text views count as null, so asserting their text also asserts that they are
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void modalIsFetchedShownClickedAndDismissed() throws Exception {
        support.initialized();
        message("sha1", 11, "MODAL");
        send("sha1");
        // Delivery is reported with the campaign params appended.
        TestSupport.await("delivered", () -> collected("\"a0\":\"_delivered,camp,7\"") > 0);
        assertEquals(11, cached().get(0).getId());
        // An empty list rather than null: the fetched sha was taken off the stored list.
        assertEquals(Collections.emptyList(), shas());
        // Some in-app check the stub received must mention the _delivered event.
        TestSupport.await("in-app check", () -> support.stub.iamChecks().toString().contains("_delivered"));

        View view = shown();
        assertTrue(support.stub.requests().contains("GET /files/cover.png"));
        TestSupport.await("displayed", () -> collected("\"a0\":\"_displayed,camp,7\"") > 0);
        // Button one follows click0: it starts a VIEW intent for the web URL and tracks
        // sale_click,b1.
        view.findViewById(R.id.nextuser_iam_button_one).performClick();
        Intent started = shadowOf(support.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/sale", started.getDataString());
        TestSupport.await("button events", () -> collected("\"a0\":\"sale_click,b1\"") > 0);
        view.findViewById(R.id.nextuser_iam_button_two).performClick();
        // Button two follows click1 and opens the deep link.
        assertEquals("app://home", shadowOf(support.app).getNextStartedActivity().getDataString());

        // A second message without interactions arrives while the first is on screen; it is cached
        // and delivered with a bare _delivered.
        withoutInteractions("sha2", 12, "MODAL");
        send("sha2");
        TestSupport.await("second cached", () -> cached().size() == 2);
        TestSupport.await("second delivered", () -> collected("\"a0\":\"_delivered\"") > 0);
        Thread.sleep(600);
        // Closing the first message tracks _dismissed with its params, removes the fragment and
        // makes message 12 the next pending view.
        view.findViewById(R.id.nextuser_iam_regular_close_button).performClick();
        TestSupport.await("dismissed", () -> collected("\"a0\":\"_dismissed,camp,7\"") > 0);
        assertNull(((Activity) view.getContext()).getFragmentManager().findFragmentByTag(TAG));
        TestSupport.await("next pending view", () -> cache().getInAppView() != null && cache().getInAppView().message.getId() == 12);
        // Both messages started with a display limit of 3. Message 11 was shown once, so its limit
        // is now 2, while 12 still has 3; 12 is listed first.
        assertEquals(Arrays.asList(12, 11), Arrays.asList(cached().get(0).getId(), cached().get(1).getId()));
        assertEquals(3, cached().get(0).getDisplayLimit());
        assertEquals(2, cached().get(1).getDisplayLimit());
    }

    @Test
    public void fullMessageBindsItsLayoutAndStaysWhenNoAppOpensItsLink() throws Exception {
        support.initialized();
        message("full", 21, "FULL");
        send("full");
        View view = shown();
        // A FULL message is laid out with InAppMsgFullLayout.
        assertTrue(view.findViewById(R.id.nextuser_iam_full) instanceof InAppMsgFullLayout);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // with the shop URL here. The click must still track its events and leave the message
        // attached.
        shadowOf(support.app).checkActivities(true);
        view.findViewById(R.id.nextuser_iam_button_one).performClick();
        TestSupport.await("button events", () -> collected("\"a0\":\"sale_click,b1\"") > 0);
        assertTrue(view.isAttachedToWindow());
    }

    @Test
    public void skinnyMessageWithoutInteractionsBindsItsLayout() throws Exception {
        support.initialized();
        withoutInteractions("skinny", 31, "SKINNY");
        send("skinny");
        // A SKINNY message is laid out with InAppMsgSkinnyLayout, and a bare _displayed shows that
        // it carries no params.
        assertTrue(shown().findViewById(R.id.nextuser_iam_skinny) instanceof InAppMsgSkinnyLayout);
        TestSupport.await("displayed", () -> collected("\"a0\":\"_displayed\"") > 0);
    }

    @Test
    public void fragmentWithoutPendingViewRemovesItself() throws Exception {
        support.initialized();
        Activity activity = resumed();
        // A fragment added by hand, with no pending view in the cache, must remove itself on the
        // next looper run.
        activity.getFragmentManager().beginTransaction().add(new InAppMessageFragment(), TAG).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void sessionStartQueuesCachedMessagesAndRequestsStoredShas() throws Exception {
        // Stores message 41 before the tracker exists, as if it had been left over from an earlier
        // run.
        cache().saveMessages(Collections.singletonList(new Gson().fromJson(message("old", 41, "MODAL"), InAppMessage.class)));
        message("sha1", 42, "MODAL");
        // A process started by the data message has no endpoints yet, so the fetch can't go out.
        send("sha1");
        // The sha is stored for later instead of being fetched.
        TestSupport.await("sha stored", () -> Collections.singletonList("sha1").equals(shas()));
        support.initialized();
        // Initializing fetches the stored sha and empties the list.
        TestSupport.await("sha fetched", () -> Collections.emptyList().equals(shas()));
        assertEquals(Arrays.asList(41, 42), Arrays.asList(cached().get(0).getId(), cached().get(1).getId()));
        // Both count as delivered: the message cached earlier and the one just fetched.
        TestSupport.await("both delivered", () -> collected("_delivered") == 2);
        TestSupport.await("first pending", () -> cache().getInAppView() != null);
        // The first cached message becomes the pending view, while 42 waits in
        // InAppDisplayManager's queue.
        assertEquals(41, cache().getInAppView().message.getId());
        assertEquals(Collections.singletonList(42), Arrays.asList(
                TrackerCore.getInstance().getTracker(InAppDisplayManager.class).pendingMessageIds.toArray()));
    }

    @Test
    public void unknownShaAndMessageWithoutCoverOrTextAreNotShown() throws Exception {
        support.initialized();
        // No file exists on the stub for this sha, so it stays in the stored sha list, as checked
        // below.
        send("unknown");
        // A message with only a title: no cover, header or content text.
        Files.write(support.folder.resolve("iam/bare.json"),
                "{\"id\":51,\"type\":\"MODAL\",\"body\":{\"title\":{\"text\":\"Only a title\"}},\"interactions\":{\"nuTrackingParams\":\"bare\"}}"
                        .getBytes(StandardCharsets.UTF_8));
        send("bare");
        TestSupport.await("delivered", () -> collected("\"a0\":\"_delivered,bare\"") > 0);
        assertEquals(1, cached().size());
        assertEquals(51, cached().get(0).getId());
        assertEquals(Collections.singletonList("unknown"), shas());
        // Leaves background work some time before checking that no view was built for the bare
        // message.
        Thread.sleep(300);
        assertNull(cache().getInAppView());
        // Even a resumed activity past the delay gets no fragment.
        assertNull(resumed().getFragmentManager().findFragmentByTag(TAG));
    }
}
