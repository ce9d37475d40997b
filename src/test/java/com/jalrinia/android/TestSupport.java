/*
 * Gives every test a fresh SDK environment. The constructor clears the static singletons by
 * reflection, starts the stub server with its iam and files folders, and patches the app's
 * innermost context so that asset opens return the current properties text, which by default
 * points both endpoints at the stub. initialized() registers the observer and initializes the
 * tracker, then blocks until a session exists. await lets background work finish by turning the
 * Robolectric main looper. Tests must call close, which disables the tracker and then stops the
 * server.
 */
package com.jalrinia.android;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.NUTrackEvent;
import com.jalrinia.android.tracker.NUTrackObserver;
import com.jalrinia.android.tracker.core.TrackerCore;
import com.jalrinia.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Assert;
import org.mockito.AdditionalAnswers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared test setup: fresh SDK singletons, the stub server on a free port with its folder, the
 * app's nextuser.properties, and waiting for background work.
 */
public final class TestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Path folder;
    /**
     * Volatile because the AssetManager answer reads it on whichever thread opens the asset, which
     * may not be the test thread.
     */
    private volatile String properties;
    public final StubServer stub;
    /**
     * A thread-safe list, because the observer may be called from the SDK's threads while the test
     * reads the list.
     */
    public final List<String> told = new CopyOnWriteArrayList<>();
    public final NUTrackObserver observer = new NUTrackObserver() {
        @Override
        public void onTrackRequest(boolean success, NUTrackEvent event) {
            // Each entry is the event's toString followed by " ok" or " failed".
            told.add(event + (success ? " ok" : " failed"));
        }
    };

    public TestSupport() throws Exception {
        // Static fields cached by RetrofitServiceFactory would otherwise carry the previous test's
        // base URLs and stub port into this one; clearing them forces new clients.
        for (String field : new String[]{"trackerRetrofit", "aiRetrofit", "trackerService", "aiService",
                "trackerBaseUrl", "aiBaseUrl"}) {
            ReflectionHelpers.setStaticField(RetrofitServiceFactory.class, field, null);
        }
        // Clearing the instances keeps objects, observers and state from an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(TaskExecutor.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackerCore.class, "instance", null);
        folder = Files.createTempDirectory("stub");
        Files.createDirectories(folder.resolve("iam"));
        Files.createDirectories(folder.resolve("files"));
        // Port 0 lets the system pick a free port; the stub serves and stores files under folder.
        stub = StubServer.start(0, folder);
        // Installed before the first properties text is set, so every open of the asset goes
        // through the answer below.
        serveProperties();
        // Both the tracker and the ai URL point at the stub, so all requests land in one place.
        properties("wid=w1\napi_key=k1\nin_app_messages_enabled=true\ntracker_url=" + stub.baseUrl() + "\nai_url=" + stub.baseUrl() + "\n");
    }

    /**
     * Serves the given text as the app's nextuser.properties asset; null leaves the asset missing.
     */
    public void properties(String text) {
        properties = text;
    }

    private void serveProperties() throws Exception {
        // Behind the app's ContextImpl, which receivers are handed too.
        Context impl = app.getBaseContext();
        // Unwraps every ContextWrapper layer, so that code holding the innermost context, not only
        // the application, sees the patched resources.
        while (impl instanceof ContextWrapper) {
            impl = ((ContextWrapper) impl).getBaseContext();
        }
        // The mock passes every call on to the real AssetManager, so only open, stubbed next,
        // behaves differently.
        AssetManager assets = mock(AssetManager.class, AdditionalAnswers.delegatesTo(impl.getResources().getAssets()));
        doAnswer(invocation -> {
            // A null text, or any asset name other than nextuser.properties, throws
            // FileNotFoundException, the same as a missing asset.
            if (properties == null || !"nextuser.properties".equals(invocation.getArgument(0))) {
                throw new FileNotFoundException(invocation.getArgument(0));
            }
            // Each call gets a fresh stream, so the asset can be read more than once.
            return new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8));
        }).when(assets).open(anyString());
        Resources resources = spy(impl.getResources());
        doReturn(assets).when(resources).getAssets();
        // Replacing the private mResources field makes getResources().getAssets() on that context
        // return the mock.
        ReflectionHelpers.setField(impl, "mResources", resources);
    }

    /**
     * Writes a solid PNG of the given size and colour that the stub serves at files/name.
     */
    public void image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // folder/files is the directory that the stub serves under files/ URLs.
        try (OutputStream out = Files.newOutputStream(folder.resolve("files").resolve(name))) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public TrackerCore initialized() {
        TrackerCore tracker = TrackerCore.getInstance();
        // Registered before initialize, so the observer also hears requests sent during start-up.
        tracker.registerObserver(observer);
        tracker.initialize(app);
        // Returns only once a session exists, so callers can track at once.
        await("session", tracker::hasSession);
        return tracker;
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper before each check.
     */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is checked only after a failed check, so a condition that turns true just
        // before it still passes; each round sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        // Robolectric does not run queued main-looper tasks on its own, so each check is preceded
        // by idling the looper.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of swallowing it.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The "data" entries of every body the stub collected under wid, in order, each as JSON text.
     */
    public List<String> collectedData() throws Exception {
        // A body without a string "data" entry makes getString throw JSONException. Order is the
        // map's key order, then each list's order.
        List<String> data = new CopyOnWriteArrayList<>();
        for (List<String> bodies : stub.collected().values()) {
            for (String body : bodies) {
                data.add(new JSONObject(body).getString("data"));
            }
        }
        return data;
    }

    public void close() {
        // The tracker is stopped before the server it talks to goes away.
        TrackerCore.getInstance().disable();
        stub.stop();
    }
}
