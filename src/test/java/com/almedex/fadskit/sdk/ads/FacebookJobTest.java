/*
 * Robolectric test of facebook as a bidder. The sample config is rewritten so facebook is the one
 * start-up SDK and the only line item of both the interstitial and the rewarded waterfalls. With
 * no rival, each bid wins: the cached events carry the bid as revenue and each line item gets a
 * win notice. Both ads are then shown, and the impressions and the reward are awaited.
 */
package com.almedex.fadskit.sdk.ads;

import static com.almedex.fadskit.testing.HostHarness.lineItem;
import static com.almedex.fadskit.testing.HostHarness.parsedLineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobTest {

    @Test
    public void facebookBidsThenLoadsAndShowsInterstitialAndRewarded() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        JSONObject settings = ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"facebook\",\"params\":{}}]"));
        // bids wait up to 10 s of real time (a round ends as soon as all bids are in)
        for (String format : new String[]{"banner", "interstitial", "rewarded"}) settings.getJSONObject(format).put("wait_bids", 10);
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(lineItem("facebook", 23, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-inter\"}")));
        ads.getJSONObject("rewarded").put("networks", new JSONArray()
                .put(lineItem("facebook", 33, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-rewarded\"}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);
            FadsKitWrapper.FAdsKitRewardedEnable(true);

            // Both formats are enabled together, so one condition waits for both cached events
            // within a single 30 s limit.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0
                    && h.host.count("ad_rewarded_cached") > 0, Duration.ofSeconds(30)));
            // Revenue 1.0 is the bid price, not the 0.1 configured on the line item.
            assertEquals("1.0", h.host.first("ad_interstitial_cached").get("revenue"));
            assertEquals("win", parsedLineItem("interstitial", 23).getBiddingDataModel().getBidWithNotification().getNotice());
            assertEquals("1.0", h.host.first("ad_rewarded_cached").get("revenue"));
            assertEquals("win", parsedLineItem("rewarded", 33).getBiddingDataModel().getBidWithNotification().getNotice());

            // The interstitial is shown and its impression awaited before the rewarded ad is
            // shown.
            FadsKitWrapper.FAdsKitInterstitialShow("test", "level_end");
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_impression") > 0, Duration.ofSeconds(10)));
            FadsKitWrapper.FAdsKitRewardedShow("test", "extra_life");
            // The rewarded ad counts as done when FAdsShouldReward reaches the host, and by then
            // exactly one rewarded impression must have been logged.
            assertTrue(HostHarness.runUntil(() -> h.host.count("FAdsShouldReward") > 0, Duration.ofSeconds(10)));
            assertEquals(1, h.host.count("ad_rewarded_impression"));
        } finally {
            h.stop();
        }
    }
}
