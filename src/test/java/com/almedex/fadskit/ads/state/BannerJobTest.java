/*
 * Follows a banner through its life. Once enabled and made visible at the bottom, it must be
 * requested once, cached from line item 11, attached to the window and reported with a position
 * event. After the show delay a second, preloaded banner replaces it, and hiding it removes the
 * container. The param helper reads a chosen occurrence of an event from the host's recorded
 * calls, so the creatives of successive banners can be compared.
 */
package com.almedex.fadskit.ads.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    @Test
    public void bannerIsAttachedReportedHiddenAndRefreshed() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0, Duration.ofSeconds(120)));
            assertTrue(h.host.count("FAdsBannerPosition") > 0);
            assertEquals(1, h.host.count("ad_banner_request"));
            assertEquals("11", h.host.first("ad_banner_cached").get("liid"));
            View container = h.host.getWindow().getDecorView().findViewWithTag("main_banner_container");
            assertNotNull(container);
            assertEquals(View.VISIBLE, container.getVisibility());

            // after the show delay (5 s, java.util.Timer) the second, preloaded banner takes the place of the first
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 1, Duration.ofSeconds(600)));
            // the impression is the second banner's, loaded while the first was shown
            assertEquals(param(h, "ad_banner_cached", 1, "creative_id"), param(h, "ad_banner_impression", 1, "creative_id"));
            // Two impressions with different creative ids prove a new banner was shown rather than
            // the first one again.
            assertNotEquals(param(h, "ad_banner_impression", 0, "creative_id"), param(h, "ad_banner_impression", 1, "creative_id"));

            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, false, "main_menu", "bottom");
            // Gives the hide a second to run before checking that the container has left the
            // window.
            HostHarness.run(Duration.ofSeconds(1));
            assertNull(h.host.getWindow().getDecorView().findViewWithTag("main_banner_container"));
        } finally {
            h.stop();
        }
    }

    /** A parameter of the n-th (from 0) event of that name. */
    private static String param(HostHarness h, String event, int n, String key) {
        // Holds the host's lock while scanning calls and eventParams, whose entries pair up by
        // index.
        synchronized (h.host) {
            for (int i = 0; i < h.host.calls.size(); i++) {
                // n counts down only on matches: with n = 1 the first match fails the test and
                // leaves n at 0, and the second match returns its params; if fewer than n + 1 such
                // events exist, the loop ends and null is returned.
                if (h.host.calls.get(i).equals(event) && n-- == 0) return h.host.eventParams.get(i).get(key);
            }
        }
        return null;
    }
}
