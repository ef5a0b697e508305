/*
 * Robolectric tests of bidding inside the ad waterfalls. Each test edits the harness's sample
 * config so some line items bid, then calls HostHarness.start, startSdk and a format's enable
 * call. It then waits until the host hears an ad was cached and checks the price on each parsed
 * line item, which line item won, and the win or loss notice each bidder got. Every run ends in
 * finish inside finally, so a failed assertion still tears the harness down. The price checks come
 * only after the cached event has been seen.
 */
package com.almedex.fadskit.bidding;

import static com.almedex.fadskit.testing.HostHarness.lineItem;
import static com.almedex.fadskit.testing.HostHarness.parsedLineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.sdk.models.LineItemNetworksModel;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BiddingJobTest {

    @Test
    public void bidsPriceLineItemsWinnerLoadsAndShowsLoserIsNotified() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // initialize_sdks is replaced so admob is the one SDK listed for start-up; the per-format
        // settings objects then get their wait_bids.
        JSONObject settings = ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{}}]"));
        // bids wait up to 10 s of real time (a round ends as soon as all bids are in)
        for (String format : new String[]{"banner", "interstitial", "rewarded"}) settings.getJSONObject(format).put("wait_bids", 10);
        // Facebook bids 1.00, Prebid 1.00, Amazon's price point t320x480 maps to 2.5 (the map holds thousandths)
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(lineItem("admob", 21, 0.5, 0, "{\"adUnitID\":\"inter-unit\"}"))
                .put(lineItem("facebook", 23, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-inter\"}"))
                .put(lineItem("amazon", 24, 0.1, 1, "{\"appKey\":\"amz-app\",\"slotUUID\":\"amz-slot\",\"pricemap\":\"{\\\"t320x480\\\":\\\"2500\\\"}\"}"))
                .put(lineItem("prebid", 25, 0.1, 1, "{\"accountId\":\"acc\",\"configId\":\"cfg\"}")));
        // a plain line item's 3.0 beats the rewarded Facebook bid
        ads.getJSONObject("rewarded").put("networks", new JSONArray()
                .put(lineItem("admob", 31, 3.0, 0, "{\"adUnitID\":\"rewarded-unit\"}"))
                .put(lineItem("facebook", 33, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-rewarded\"}")));
        // start serves the edited config, and startSdk then starts the SDK against it.
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            // runUntil returns whether the condition came true within the limit; 30 s leaves room
            // for the 10 s bid wait plus the ad load.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));
            // Each bidder's price lands on its own line item: 23 and 25 at 1.0 and 24 at 2.5, none
            // of them the 0.1 revenue they were configured with.
            assertEquals(1.0, parsedLineItem("interstitial", 23).getBiddingPrice(), 0);
            assertEquals(2.5, parsedLineItem("interstitial", 24).getBiddingPrice(), 0);
            assertEquals(1.0, parsedLineItem("interstitial", 25).getBiddingPrice(), 0);
            // Once parsed, the prebid line item's network field reads prebid-prebid, though the
            // config names it prebid.
            assertEquals("prebid-prebid", parsedLineItem("interstitial", 25).network);
            // the highest bid wins over the 0.5 of the plain line item, and only the loser hears of it
            assertEquals("24", h.host.first("ad_interstitial_cached").get("liid"));
            // The revenue in the cached event is the winning bid, 2.5, not the line item's
            // configured 0.1.
            assertEquals("2.5", h.host.first("ad_interstitial_cached").get("revenue"));
            assertTrue(parsedLineItem("interstitial", 24).getBiddingDataModel().isBidWin().get());
            assertEquals("loss", parsedLineItem("interstitial", 23).getBiddingDataModel().getBidWithNotification().getNotice());

            // The test expects the ready state 0 while the cached interstitial waits to be shown.
            assertEquals(0, FadsKitWrapper.FAdsKitInterstitialReadyState());
            // Showing must produce an impression for the same liid 24, so the ad shown is the bid
            // winner.
            FadsKitWrapper.FAdsKitInterstitialShow("test", "level_end");
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_impression") > 0, Duration.ofSeconds(10)));
            assertEquals("24", h.host.first("ad_interstitial_impression").get("liid"));

            // Rewarded is enabled only after the interstitial was shown, so its bidding round runs
            // on its own.
            FadsKitWrapper.FAdsKitRewardedEnable(true);
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_rewarded_cached") > 0, Duration.ofSeconds(30)));
            assertEquals("31", h.host.first("ad_rewarded_cached").get("liid"));
            // Losing does not clear the bid: facebook keeps its 1.0 price on the line item and
            // still gets the loss notice.
            LineItemNetworksModel facebook = parsedLineItem("rewarded", 33);
            assertEquals(1.0, facebook.getBiddingPrice(), 0);
            assertEquals("loss", facebook.getBiddingDataModel().getBidWithNotification().getNotice());
        } finally {
            h.finish();
        }
    }

    /**
     * Checks that a bid which fails or finds no price drops its line item from the round, leaving
     * admob's 0.5 line item to win.
     */
    @Test
    public void failedAndUnmappedBidsLeaveTheirLineItemsOut() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{}}]"));
        // the Facebook bid fails (no placement id): the round ends when wait_bids (1 s) runs out
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(lineItem("admob", 21, 0.5, 0, "{\"adUnitID\":\"inter-unit\"}"))
                .put(lineItem("facebook", 23, 0.1, 1, "{\"appId\":\"fb-app\"}"))
                .put(lineItem("amazon", 24, 0.1, 1, "{\"appKey\":\"amz-app\",\"slotUUID\":\"amz-slot\",\"pricemap\":\"{\\\"t320x50\\\":\\\"2500\\\"}\"}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));
            // With both bidders out, the plain line item 21 is the one cached.
            assertEquals("21", h.host.first("ad_interstitial_cached").get("liid"));
            // A failed bid leaves the line item's price at 0.0.
            assertEquals(0.0, parsedLineItem("interstitial", 23).getBiddingPrice(), 0);
            // Amazon's price point t320x480 is not in the line item's price map: no price, an app_assert
            assertEquals(0.0, parsedLineItem("interstitial", 24).getBiddingPrice(), 0);
            // The unmapped amazon line item gets no bidding data model, so getBiddingDataModel
            // returns null.
            assertEquals(null, parsedLineItem("interstitial", 24).getBiddingDataModel());
            assertTrue(h.host.count("app_assert") > 0);
        } finally {
            h.finish();
        }
    }

    /**
     * Checks that two bids from one network in the same round are kept apart: each line item's
     * notification carries its own placement id, fb-first on 23 and fb-second on 26.
     */
    @Test
    public void twoFacebookBidsEachReachTheirOwnLineItem() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{}}]"));
        // wait_bids is raised to 10 only for interstitial, the one format enabled in this test.
        ads.getJSONObject("settings").getJSONObject("interstitial").put("wait_bids", 10);
        // both bids are asked for before either answers
        ads.getJSONObject("interstitial").put("networks", new JSONArray()
                .put(lineItem("admob", 21, 0.5, 0, "{\"adUnitID\":\"inter-unit\"}"))
                .put(lineItem("facebook", 23, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-first\"}"))
                .put(lineItem("facebook", 26, 0.1, 1, "{\"appId\":\"fb-app\",\"placementId\":\"fb-second\"}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));
            assertEquals(1.0, parsedLineItem("interstitial", 23).getBiddingPrice(), 0);
            assertEquals("fb-first", parsedLineItem("interstitial", 23).getBiddingDataModel().getBidWithNotification().getPlacementId());
            assertEquals("fb-second", parsedLineItem("interstitial", 26).getBiddingDataModel().getBidWithNotification().getPlacementId());
        } finally {
            h.finish();
        }
    }
}
