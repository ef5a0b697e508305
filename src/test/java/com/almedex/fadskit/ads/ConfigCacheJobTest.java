/*
 * Runs the SDK twice under Robolectric against the harness back end and checks what the second
 * start does once that back end is gone. A shared helper starts the SDK, waits for an interstitial
 * request and checks that a pause and resume triggered no second config fetch. It then finishes
 * the first host and the back end and starts a fresh activity. One test expects the stored config
 * to drive the second start; the other sets "cr" to 0 and expects a session but no interstitial
 * request.
 */
package com.almedex.fadskit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheJobTest {

    private static void start(HostHarness h, HostHarness.HostActivity host) {
        // Both starts use the same order: URLs and consent first, then the delegate,
        // initialization and enabling interstitials.
        FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
        FadsKitWrapper.FAdsKitSetGDPR(host, true, true);
        FadsKitWrapper.FAdsKitSetDelegate(host);
        FadsKitWrapper.FAdsKitInitialize(host, "app-key");
        FadsKitWrapper.FAdsKitInterstitialEnable(true);
    }

    /**
     * Starts once against the back end, destroys the host and stops the back end, then starts
     * again with a new host activity; returns its controller.
     */
    private static ActivityController<HostHarness.HostActivity> restartWithoutBackEnd(HostHarness h) throws Exception {
        start(h, h.host);
        assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_request") > 0, Duration.ofSeconds(30)));
        // a resume re-checks the configuration, but the next fetch waits for delay_next_request
        h.controller.pause().resume();
        HostHarness.run(Duration.ofSeconds(2));
        // Exactly one fetch so far shows that the resume did not request the config again within
        // the two seconds.
        assertEquals(1, h.backend.configRequests().size());

        // This stops the back end, so the second start can only rely on what the first start
        // stored.
        h.finish();
        ActivityController<HostHarness.HostActivity> next = Robolectric.buildActivity(HostHarness.HostActivity.class).setup();
        start(h, next.get());
        return next;
    }

    @Test
    public void secondStartRunsOnTheStoredConfigWhenReuseIsAllowed() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        ActivityController<HostHarness.HostActivity> next = null;
        try {
            next = restartWithoutBackEnd(h);
            HostHarness.HostActivity second = next.get();
            assertTrue(HostHarness.runUntil(() -> second.count("ad_interstitial_request") > 0, Duration.ofSeconds(30)));
            // A waterfall id of "102" on the second host ties its request to the stored sample
            // config.
            assertEquals("102", second.first("ad_interstitial_request").get("waterfall_id"));
        } finally {
            h.finish();
            if (next != null) next.pause().stop().destroy();
        }
    }

    @Test
    public void storedConfigIsNotReusedWhenTheShortKeyForbidsIt() throws Exception {
        // "cr" is read after "can_reuse" and wins
        HostHarness h = HostHarness.start(HostHarness.sampleConfig().put("cr", 0));
        ActivityController<HostHarness.HostActivity> next = null;
        try {
            next = restartWithoutBackEnd(h);
            HostHarness.HostActivity second = next.get();
            assertTrue(HostHarness.runUntil(() -> second.count("ad_session") > 0, Duration.ofSeconds(30)));
            // Waits another 30 seconds so that a late interstitial request would still be counted
            // before asserting there was none.
            HostHarness.run(Duration.ofSeconds(30));
            assertEquals(0, second.count("ad_interstitial_request"));
        } finally {
            h.finish();
            if (next != null) next.pause().stop().destroy();
        }
    }
}
