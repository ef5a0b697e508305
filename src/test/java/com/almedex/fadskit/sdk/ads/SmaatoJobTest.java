/*
 * Runs the shared smaato check, then a banner waterfall case. The first smaato line item has empty
 * params and the higher revenue; the second has an ad space id. Only the second should reach
 * ad_banner_cached, which shows that the failing item gives way to the next one.
 */
package com.almedex.fadskit.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class SmaatoJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("smaato", "{publisherId: '1100'}", "{adSpaceId: '130'}", "{adSpaceId: '131'}", "{adSpaceId: '132'}");
    }

    @Test
    public void bannerWithoutAdSpaceIdFailsAndGivesWayToTheNext() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // Replacing initialize_sdks leaves smaato as the only SDK started, with its publisher id.
        ads.getJSONObject("settings").put("banner_delay_show", 1).put("initialize_sdks", new JSONArray()
                .put(new JSONObject("{network: 'smaato', params: {publisherId: '1100'}}")));
        ads.getJSONObject("banner").put("networks", new JSONArray()
                .put(new JSONObject("{network: 'smaato', liid: 41, revenue: 2.0, order_revenue: 2.0, use_bidding: 0, params: {}}"))
                .put(new JSONObject("{network: 'smaato', liid: 42, revenue: 1.0, order_revenue: 1.0, use_bidding: 0, params: {adSpaceId: '130'}}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");

            // This waits up to 60 s of simulated time; on failure the assertion message lists
            // every recorded listener call.
            assertTrue(h.host.calls.toString(), HostHarness.runUntil(() -> h.host.count("ad_banner_cached") > 0, Duration.ofSeconds(60)));
            // The liid is compared as the string "42" because event parameters are recorded as
            // strings.
            assertEquals("42", h.host.first("ad_banner_cached").get("liid"));
        } finally {
            h.finish();
        }
    }
}
