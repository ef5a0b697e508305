package com.almedex.fadskit.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.almedex.fadskit.sdk.api.FAdsKitListener;

import backend.StandInBackend;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host app in tests: a stand-in back end serving a given configuration, an activity that
 * records what the SDK sends to its listener, and a loop that runs the main looper while the SDK's
 * background threads and HTTP calls do their work.
 */
public final class HostHarness {

    /** The host's activity: records every listener call. */
    public static class HostActivity extends Activity implements FAdsKitListener {
        public final List<String> calls = new ArrayList<>();
        public final List<Map<String, String>> eventParams = new ArrayList<>();

        @Override
        public synchronized void FAdsBannerPosition(View bannerView, int width, int height) {
            calls.add("FAdsBannerPosition");
            eventParams.add(new HashMap<>());
        }

        @Override
        public synchronized void FAdsEvent(String eventName, HashMap<String, String> params, int eventService) {
            calls.add(eventName);
            eventParams.add(new HashMap<>(params));
        }

        @Override
        public synchronized void FAdsShouldReward() {
            calls.add("FAdsShouldReward");
            eventParams.add(new HashMap<>());
        }

        @Override
        public synchronized void FAdsRewardedReady(boolean isReady) {
            calls.add("FAdsRewardedReady:" + isReady);
            eventParams.add(new HashMap<>());
        }

        public synchronized int count(String call) {
            int n = 0;
            for (String c : calls) {
                if (c.equals(call)) n++;
            }
            return n;
        }

        /** The parameters of the first event of that name, or null. */
        public synchronized Map<String, String> first(String call) {
            int i = calls.indexOf(call);
            return i < 0 ? null : eventParams.get(i);
        }
    }

    public final StandInBackend backend;
    public final Path statsFile;
    public final ActivityController<HostActivity> controller;
    public final HostActivity host;

    private HostHarness(JSONObject config) throws Exception {
        Path configFile = Files.createTempFile("fadskit-config", ".json");
        Files.writeString(configFile, config.toString());
        statsFile = Files.createTempFile("fadskit-stats", ".jsonl");
        backend = StandInBackend.start(0, configFile, statsFile);
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
    }

    /** Starts the stand-in back end with this configuration and creates the host activity. */
    public static HostHarness start(JSONObject config) throws Exception {
        return new HostHarness(config);
    }

    /** The sample configuration of stubs/backend (AdMob then AppLovin for each format), to adjust. */
    public static JSONObject sampleConfig() throws Exception {
        return new JSONObject(Files.readString(Path.of("../stubs/backend/sample-config.json")));
    }

    /** Runs the main looper in 100 ms steps of simulated time until the condition holds; false on time-out. */
    public static boolean runUntil(BooleanSupplier condition, Duration simulated) throws InterruptedException {
        long steps = simulated.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for this much simulated time. */
    public static void run(Duration simulated) throws InterruptedException {
        runUntil(() -> false, simulated);
    }

    public String configUrl() {
        return backend.url("/config");
    }

    public String statsUrl() {
        return backend.url("/stats");
    }

    public void stop() {
        backend.stop();
    }
}
