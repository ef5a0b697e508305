package com.almedex.fadskit.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.almedex.fadskit.config.state.AdsStateContract;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.api.FAdsKitListener;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.sdk.models.LineItemNetworksModel;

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

    /** A line item of the served configuration; params is a JSON object text. */
    public static JSONObject lineItem(String network, int liid, double revenue, int useBidding, String params) throws Exception {
        return new JSONObject().put("network", network).put("liid", liid).put("revenue", revenue)
                .put("order_revenue", revenue).put("use_bidding", useBidding).put("params", new JSONObject(params));
    }

    /** The SDK's parsed line item of that format ("banner", "interstitial" or "rewarded") and liid. */
    public static LineItemNetworksModel parsedLineItem(String format, int liid) {
        AdsStateContract settings = FadsKitComponent.Companion.getInstance().getSettings();
        for (LineItemNetworksModel m : format.equals("banner") ? settings.getBannerModel().getNetworkModelLineItems()
                : format.equals("rewarded") ? settings.getRewarded().getNetworkModelLineItems()
                : settings.getInterstitial().getNetworkModelLineItems()) {
            if (m.getLiid().get() == liid) return m;
        }
        throw new AssertionError("no " + format + " line item " + liid);
    }

    /**
     * Runs the main looper in 100 ms steps of simulated time until the condition holds; false on
     * time-out. Past the simulated budget it keeps running posted work, without moving the clock,
     * for up to 10 s of real time, so that a slow machine's HTTP replies and threads still arrive.
     */
    public static boolean runUntil(BooleanSupplier condition, Duration simulated) throws InterruptedException {
        return loop(condition, simulated, 10_000);
    }

    /** Runs the main looper for this much simulated time. */
    public static void run(Duration simulated) throws InterruptedException {
        loop(() -> false, simulated, 0);
    }

    private static boolean loop(BooleanSupplier condition, Duration simulated, long realFloorMillis)
            throws InterruptedException {
        long steps = simulated.toMillis() / 100;
        long start = System.currentTimeMillis();
        for (long i = 0; ; i++) {
            if (condition.getAsBoolean()) return true;
            if (i < steps) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                awaitWorkers();
            } else if (System.currentTimeMillis() - start < realFloorMillis) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } else {
                return false;
            }
        }
    }

    /**
     * Lets the SDK's pool threads and HTTP calls finish what the last step started (up to 500 ms
     * real time), so simulated time does not run ahead of them on a slow or busy machine.
     */
    private static void awaitWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        do {
            Thread.sleep(2);
        } while (workerRunning() && System.currentTimeMillis() < end);
    }

    private static boolean workerRunning() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        Thread[] threads = new Thread[root.activeCount() + 16];
        int n = root.enumerate(threads, true);
        for (int i = 0; i < n; i++) {
            String name = threads[i].getName();
            if ((name.startsWith("fadskit_thread_") || name.startsWith("OkHttp"))
                    && threads[i].getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** The host's usual start: the back end's URLs, GDPR applies with consent, the host as listener, initialise. */
    public void startSdk() {
        FadsKitWrapper.FAdsKitSetURLs(configUrl(), statsUrl());
        FadsKitWrapper.FAdsKitSetGDPR(host, true, true);
        FadsKitWrapper.FAdsKitSetDelegate(host);
        FadsKitWrapper.FAdsKitInitialize(host, "app-key");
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

    /** Destroys the host activity (the SDK clears its static state then) and stops the back end. */
    public void finish() {
        if (!host.isDestroyed()) controller.pause().stop().destroy();
        stop();
    }
}
