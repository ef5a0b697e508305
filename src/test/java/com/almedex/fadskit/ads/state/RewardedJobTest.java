/*
 * Runs the rewarded cycle with the sample configuration. It waits for ready state 0 with line item
 * 31 cached and a ready callback of true on the delegate, then shows the ad at a placement. It
 * then waits for a second cached event. The delegate must see one reward callback and one show,
 * and the impression must carry the placement. Exactly two requests mean the reload ran once after
 * the shown ad.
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
public class RewardedJobTest {

    @Test
    public void rewardedTurnsReadyShowsRewardsAndReloads() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitRewardedEnable(true);

            assertTrue(HostHarness.runUntil(() -> FadsKitWrapper.FAdsKitRewardedReadyState() == 0, Duration.ofSeconds(120)));
            assertEquals("31", h.host.first("ad_rewarded_cached").get("liid"));
            // The delegate records the ready callback together with its value, so this counts only
            // calls that reported true.
            assertTrue(h.host.count("FAdsRewardedReady:true") > 0);

            FadsKitWrapper.FAdsKitRewardedShow("example", "extra_life");
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_rewarded_cached") > 1, Duration.ofSeconds(120)));
            assertEquals(1, h.host.count("FAdsShouldReward"));
            assertEquals(1, h.host.count("ad_rewarded_show"));
            assertEquals("extra_life", h.host.first("ad_rewarded_impression").get("placement"));
            assertEquals(2, h.host.count("ad_rewarded_request"));
        } finally {
            h.stop();
        }
    }
}
