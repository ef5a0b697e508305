/*
 * Checks that a prebid line item bids in all three formats and is then named for the winning
 * bidder. For each format the served config lists an AdMob line item and a bidding prebid line
 * item. The test starts the SDK through HostHarness and enables the banner, interstitial and
 * rewarded formats. It then steps the main looper until allBid holds, and checks the account id,
 * each bid price and each renamed network.
 */
package com.almedex.fadskit.sdk.ads;

import static com.almedex.fadskit.testing.HostHarness.lineItem;
import static com.almedex.fadskit.testing.HostHarness.parsedLineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.almedex.prebidsdk.PrebidMobile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Prebid's adapters only bid (their loads are empty): the winning bid renames the line item after
 * the bidder ("prebid-" + hb_bidder), for that network's adapter to load it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidJobTest {

    /**
     * The index fixes the liids: formats 0, 1 and 2 give prebid liids 15, 25 and 35 and AdMob
     * liids 11, 21 and 31.
     */
    private static final String[] FORMATS = {"banner", "interstitial", "rewarded"};

    private static boolean allBid(HostHarness h) {
        for (int i = 0; i < FORMATS.length; i++) {
            // Each format needs both a request event and a nonzero bid on its prebid item;
            // parsedLineItem throws AssertionError when the liid is not parsed yet.
            if (h.host.count("ad_" + FORMATS[i] + "_request") == 0
                    || parsedLineItem(FORMATS[i], 15 + 10 * i).getBiddingPrice() == 0) return false;
        }
        return true;
    }

    @Test
    public void prebidBidsPriceEachFormat() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // Only admob is listed to initialize, so the prebid account id checked below can only come
        // from the bidding line item's params.
        JSONObject settings = ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{}}]"));
        for (int i = 0; i < FORMATS.length; i++) {
            settings.getJSONObject(FORMATS[i]).put("wait_bids", 10);
            ads.getJSONObject(FORMATS[i]).put("networks", new JSONArray()
                    .put(lineItem("admob", 11 + 10 * i, 0.5, 0, "{\"adUnitID\":\"unit\"}"))
                    .put(lineItem("prebid", 15 + 10 * i, 0.1, 1, "{\"accountId\":\"acc\",\"configId\":\"cfg\"}")));
        }
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");
            FadsKitWrapper.FAdsKitInterstitialEnable(true);
            FadsKitWrapper.FAdsKitRewardedEnable(true);

            // The wait is 30 s of simulated time in 100 ms steps, then up to 10 s of real time;
            // false fails the test.
            assertTrue(HostHarness.runUntil(() -> allBid(h), Duration.ofSeconds(30)));
            // the bidding line item's params started the SDK
            assertEquals("acc", PrebidMobile.getPrebidServerAccountId());
            for (int i = 0; i < FORMATS.length; i++) {
                // Every bid is priced at exactly 1.0, although the line item's configured revenue
                // is 0.1.
                assertEquals(1.0, parsedLineItem(FORMATS[i], 15 + 10 * i).getBiddingPrice(), 0);
                assertEquals("prebid-prebid", parsedLineItem(FORMATS[i], 15 + 10 * i).network);
            }
        } finally {
            // stop only stops the back end; unlike finish, it leaves the host activity
            // undestroyed.
            h.stop();
        }
    }
}
