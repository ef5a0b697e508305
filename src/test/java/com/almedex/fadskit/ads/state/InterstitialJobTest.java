/*
 * Runs the interstitial cycle with the sample configuration. It waits for ready state 0 with line
 * item 21 cached, then shows the ad at a placement. It then waits for a second cached event, the
 * reload after the shown ad. The counts pin one show and exactly two requests, and the impression
 * must carry the placement given to the show call.
 */
package com.almedex.fadskit.ads.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {

    @Test
    public void interstitialTurnsReadyShowsAndReloadsAfterDismiss() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            // 0 is the ready value; the lifecycle tests read -1 once the state is cleared.
            assertTrue(HostHarness.runUntil(() -> FadsKitWrapper.FAdsKitInterstitialReadyState() == 0, Duration.ofSeconds(120)));
            assertEquals("21", h.host.first("ad_interstitial_cached").get("liid"));

            FadsKitWrapper.FAdsKitInterstitialShow("example", "level_end");
            // A second cached event is the reload that follows the shown ad, so waiting for it
            // also covers the show itself.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 1, Duration.ofSeconds(120)));
            assertEquals(1, h.host.count("ad_interstitial_show"));
            assertEquals("level_end", h.host.first("ad_interstitial_impression").get("placement"));
            assertEquals(2, h.host.count("ad_interstitial_request"));
        } finally {
            h.stop();
        }
    }
}
