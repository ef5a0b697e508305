/*
 * Configures two AdMob interstitial line items with empty unit ids so that every item fails. It
 * checks that the waterfall reports one failure, ends in ALL_NETWORKS_FAILED with nothing cached,
 * and retries on the delay_failed schedule [1, 60]. Timing is checked on both sides: the second
 * run must come about a second later, and no third run may start within the next 40 s.
 */
package com.almedex.fadskit.ads.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Issue 5: when every line item fails, the waterfall reports it and retries after the delay_failed steps. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAllFailedTest {

    @Test
    public void allFailedWaterfallRetriesAfterEachDelayOfTheList() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // Retry delays after a run in which every item fails: 1, then 60.
        ads.getJSONObject("settings").getJSONObject("interstitial").put("delay_failed", new JSONArray("[1, 60]"));
        // the AdMob stand-in fails an empty unit id (AppLovin would serve its default zone)
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(new JSONObject("{network: 'admob', liid: 21, revenue: 2, order_revenue: 2, use_bidding: 0, params: {adUnitID: ''}}"))
                .put(new JSONObject("{network: 'admob', liid: 22, revenue: 1, order_revenue: 1, use_bidding: 0, params: {adUnitID: ''}}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_failed") > 0, Duration.ofSeconds(120)));
            // Marks the first failure, the start of the 1 s retry window.
            long failed = System.nanoTime();
            assertEquals(LoadState.ALL_NETWORKS_FAILED, FadsKitComponent.Companion.getInstance().getServices().getInterstitial().getLoadState());
            assertEquals(0, h.host.count("ad_interstitial_cached"));
            // A single request so far: both failing items belong to one waterfall run, not one run
            // each.
            assertEquals(1, h.host.count("ad_interstitial_request"));

            // first retry after delay_failed[0] = 1 s, then the next step, 60 s
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_failed") > 1, Duration.ofSeconds(600)));
            assertEquals(2, h.host.count("ad_interstitial_request"));
            assertTrue(System.nanoTime() - failed >= 900_000_000L); // 1 s, less a polling step
            // The next step is 60 s, so a third request within 40 s would mean the first delay was
            // used again.
            assertFalse(HostHarness.runUntil(() -> h.host.count("ad_interstitial_request") > 2, Duration.ofSeconds(40)));
        } finally {
            h.stop();
        }
    }
}
