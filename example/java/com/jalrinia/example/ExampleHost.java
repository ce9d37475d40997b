/*
 * Runs the Device test through JUnit between starting the stub server on port 8099, with a fresh
 * temporary directory, and stopping it. After the test it prints the sessions and every collected
 * body per key, then exits with 0 if the test passed and 1 otherwise. The test registers an
 * observer, launches ExampleActivity under ExampleApplication, and pumps the main looper while it
 * waits for observer calls.
 */
package com.jalrinia.example;

import android.os.Looper;

import com.jalrinia.android.tracker.NUTrackEvent;
import com.jalrinia.android.tracker.NUTrackObserver;
import com.jalrinia.android.tracker.core.NextUser;

import com.jalrinia.stubs.StubServer;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Runs the example app under Robolectric, the Android host on these machines: the application
 * starts, the activity is launched, and what the observers were told and what the stub server
 * (started here on the port that example/assets/nextuser.properties names) recorded are printed.
 */
public final class ExampleHost {

    public static void main(String[] args) throws Exception {
        StubServer stub = StubServer.start(8099, Files.createTempDirectory("example-stub"));
        boolean ran = JUnitCore.runClasses(Device.class).wasSuccessful();
        System.out.println("stub server sessions: " + stub.sessions());
        for (Map.Entry<String, List<String>> entry : stub.collected().entrySet()) {
            for (String body : entry.getValue()) {
                System.out.println("stub server collected for " + entry.getKey() + ": " + body);
            }
        }
        stub.stop();
        // The test makes no assertion, so it counts as failed only when something in it throws.
        System.exit(ran ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = ExampleApplication.class)
    public static final class Device {

        @org.junit.Test
        public void run() throws InterruptedException {
            // Observer calls may come from a thread other than the test's, so a copy-on-write list
            // lets the loop read its size while they add to it.
            final List<String> told = new CopyOnWriteArrayList<>();
            NextUser.getTracker().registerObserver(new NUTrackObserver() {
                @Override
                public void onTrackRequest(boolean success, NUTrackEvent event) {
                    told.add(event + (success ? " ok" : " failed"));
                    System.out.println("observer told: " + event + (success ? " ok" : " failed"));
                }
            });
            Robolectric.buildActivity(ExampleActivity.class).setup();
            // Runs at most 100 rounds of 50 ms, about five seconds. Each round runs what was
            // posted to the main looper, and the loop ends early once three calls have been
            // recorded.
            for (int i = 0; i < 100 && told.size() < 3; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }
}
