/*
 * Robolectric test of an amazon bid winning a banner waterfall. The sample config gets an admob
 * line item at 0.8 and an amazon bidder whose price map holds t320x50 at 2000 thousandths. The
 * banner is enabled and made visible, and the test waits for its impression. It then checks the
 * cached line item and revenue, the position callback, and that an amazon ad view sits somewhere
 * under the banner container.
 */
package com.almedex.fadskit.sdk.ads;

import static com.almedex.fadskit.testing.HostHarness.lineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.amazon.device.ads.DTBAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Amazon's interstitial is loaded and shown in BiddingJobTest; here its banner. */
@RunWith(RobolectricTestRunner.class)
public class AmazonJobTest {

    /**
     * Searches a view tree depth first for a DTBAdView and returns on the first one found; a null
     * view, such as a tag lookup that finds nothing, fails both instanceof checks and gives false.
     */
    private static boolean hasAmazonView(View view) {
        if (view instanceof DTBAdView) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasAmazonView(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void amazonBannerBidWinsLoadsAndIsAttached() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        JSONObject settings = ads.getJSONObject("settings").put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{}}]"));
        // bids wait up to 10 s of real time (a round ends as soon as all bids are in)
        for (String format : new String[]{"banner", "interstitial", "rewarded"}) settings.getJSONObject(format).put("wait_bids", 10);
        ads.getJSONObject("banner").put("networks", new JSONArray()
                .put(lineItem("admob", 11, 0.8, 0, "{\"adUnitID\":\"banner-unit\"}"))
                .put(lineItem("amazon", 14, 0.1, 1, "{\"appKey\":\"amz-app\",\"slotUUID\":\"amz-banner\",\"pricemap\":\"{\\\"t320x50\\\":\\\"2000\\\"}\"}")));
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0, Duration.ofSeconds(30)));
            // 2000 thousandths become 2.0, which beats admob's 0.8, so liid 14 is cached.
            assertEquals("14", h.host.first("ad_banner_cached").get("liid"));
            assertEquals("2.0", h.host.first("ad_banner_cached").get("revenue"));
            assertTrue(h.host.count("FAdsBannerPosition") > 0);
            // The banner container is found by its tag on the host's decor view.
            assertTrue(hasAmazonView(h.host.getWindow().getDecorView().findViewWithTag("main_banner_container")));
        } finally {
            h.stop();
        }
    }
}
