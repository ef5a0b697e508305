/*
 * Builds a four-item interstitial waterfall and checks the order in which items are tried: by
 * price, highest first. A failed item and a timed-out item each give way to the next. The item
 * helper writes one line item in the configuration's JSON shape. The times helper finds a line
 * item's analytics record by liid in the parsed settings, so start, fail and time-out timestamps
 * can be compared across items.
 */
package com.almedex.fadskit.ads.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.sdk.models.LineItemNetworksModel;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Issue 5: the interstitial waterfall tries line items by price and moves on when one fails or times out. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialWaterfallTest {

    static JSONObject item(String network, int liid, double revenue, double orderRevenue, int bidding, String params) throws Exception {
        return new JSONObject().put("network", network).put("liid", liid).put("revenue", revenue)
                .put("order_revenue", orderRevenue).put("use_bidding", bidding).put("params", new JSONObject(params));
    }

    /**
     * Searches the running component's parsed interstitial line items and throws AssertionError
     * when none has that liid, so a missing item fails the test instead of yielding null.
     */
    static LineItemNetworksModel.AnalyticsDomainModel times(int liid) {
        for (LineItemNetworksModel m : FadsKitComponent.Companion.getInstance().getSettings().getInterstitial().getNetworkModelLineItems()) {
            if (m.getLiid().get() == liid) return m.getAnalytics();
        }
        throw new AssertionError("no line item " + liid);
    }

    @Test
    public void failedAndTimedOutLineItemsGiveWayToTheNextByPrice() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // Adds a mopub start-up entry whose params use the key adUnitId.
        ads.getJSONObject("settings").getJSONArray("initialize_sdks")
                .put(new JSONObject("{network: 'mopub', params: {adUnitId: 'mopub-init'}}"));
        // priced 3.0 (revenue, as order_revenue is 0): empty unit, fails; 2.0: MoPub reads "adUnitId", so it never
        // answers and times out; 1.0: loads. Listed cheapest first. A bidding line item without a bid is left out.
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(item("applovin", 22, 1.0, 1.0, 0, "{zone_id: 'zone'}"))
                .put(item("mopub", 23, 0.5, 2.0, 0, "{adUnitID: 'unit'}"))
                .put(item("admob", 21, 3.0, 0, 0, "{adUnitID: ''}"))
                .put(item("facebook", 24, 5.0, 5.0, 1, "{appId: 'fb-app', placementId: ''}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            // The long limit leaves room for the mopub item, which gives way only after its
            // time-out.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(600)));
            assertEquals("22", h.host.first("ad_interstitial_cached").get("liid"));
            assertEquals("23", h.host.first("ad_interstitial_request_timeout").get("liid"));
            assertEquals(0, h.host.count("ad_interstitial_failed"));
            // One request and no failure event: falling through the failed and timed-out items
            // happens within one run, and that run ended with a cached ad.
            assertEquals(1, h.host.count("ad_interstitial_request"));
            assertTrue(times(21).getCachedTimeRequestFailInMillis().get() > 0);
            // Item 21's fail time is no later than item 23's start, so 23 began only after 21
            // failed.
            assertTrue(times(21).getCachedTimeRequestFailInMillis().get() <= times(23).getStartTimeRequestLineItemInMillis().get());
            // Likewise, 22 starts only after 23 timed out, which gives the order 21, 23, 22.
            assertTrue(times(23).getCachedTimeRequestTimeOutInMillis().get() <= times(22).getStartTimeRequestLineItemInMillis().get());
            // A start time of 0 means the bidding facebook item at 5.0 was never requested.
            assertEquals(0, times(24).getStartTimeRequestLineItemInMillis().get());
            assertEquals(0, FadsKitWrapper.FAdsKitInterstitialReadyState());
        } finally {
            h.stop();
        }
    }
}
