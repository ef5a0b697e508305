/*
 * Checks that host settings given through the wrapper reach the SDK, whether they are made before
 * or after initialize. The first test sets logs, tablet mode and a user id before start. It reads
 * them back from the first config request body, Prebid's global state, the banner container's size
 * and the component's debug setting. The second test turns logs off and swaps the delegate after
 * the session has begun, and expects both changes to apply to the events that follow.
 */
package com.almedex.fadskit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.almedex.prebidsdk.PrebidMobile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Reads the debug flag from the SDK component the start created.
     */
    private static boolean logsOn() {
        return FadsKitComponent.Companion.getInstanceIfSet().getSettings().isDebug();
    }

    @Test
    public void settingsMadeBeforeTheStartReachRequestsNetworksAndBanner() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject settings = config.getJSONObject("ads").getJSONObject("settings");
        // log_enable 0 makes the configuration's own choice the opposite of the host's
        // EnableLogs(true).
        settings.put("log_enable", 0);
        // A Prebid start-up entry carrying an account id, which is read back from PrebidMobile
        // once the banner shows.
        settings.getJSONArray("initialize_sdks")
                .put(new JSONObject().put("network", "prebid").put("params", new JSONObject().put("accountId", "acc-1")));
        HostHarness h = HostHarness.start(config);
        try {
            FadsKitWrapper.FAdsKitEnableLogs(true);
            // Pad mode is expected to make the config request report device_type tablet and to
            // give the banner the tablet size.
            FadsKitWrapper.FAdsKitSetPad(true);
            FadsKitWrapper.FAdsKitSetUserId("user-7");
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetGDPR(h.host, true, true);
            FadsKitWrapper.FAdsKitInitialize(h.host, "ab-group");
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0, Duration.ofSeconds(30)));
            // The body of the first config request, as the harness backend captured it.
            JSONObject device = h.backend.configRequests().get(0);
            assertEquals("tablet", device.getString("device_type"));
            // the second argument of FAdsKitInitialize is the A/B group sent as wf_id
            assertEquals("ab-group", device.getString("wf_id"));
            // The user id set before start reaches Prebid as the first external user id.
            assertEquals("user-7", PrebidMobile.getExternalUserIds().get(0).getIdentifier());
            assertEquals("acc-1", PrebidMobile.getPrebidServerAccountId());
            // a tablet gets the 728x90 leaderboard
            float density = h.host.getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams size = ((View) h.host.getWindow().getDecorView()
                    .findViewWithTag("main_banner_container")).getLayoutParams();
            // Sizes are in pixels, dp times density and rounded; for example, at density 2.0 the
            // container is 1456 by 180.
            assertEquals(Math.round(728 * density), size.width);
            assertEquals(Math.round(90 * density), size.height);
            // logs are on by the host's switch although the configuration leaves them off
            assertTrue(logsOn());
        } finally {
            h.finish();
        }
    }

    @Test
    public void settingsChangedAfterTheStartApplyAtOnce() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        config.getJSONObject("ads").getJSONObject("settings").put("log_enable", 0);
        HostHarness h = HostHarness.start(config);
        // Built but not set up; it serves only as a second delegate whose event count shows the
        // swap took effect.
        HostHarness.HostActivity other = Robolectric.buildActivity(HostHarness.HostActivity.class).get();
        try {
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetGDPR(h.host, true, true);
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitEnableLogs(true);
            FadsKitWrapper.FAdsKitInitialize(h.host, "ab-group");
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_session") > 0, Duration.ofSeconds(30)));
            assertTrue(logsOn());

            FadsKitWrapper.FAdsKitEnableLogs(false);
            // After this swap, later events go to other, so the interstitial request event must
            // arrive there.
            FadsKitWrapper.FAdsKitSetDelegate(other);
            FadsKitWrapper.FAdsKitInterstitialEnable(true);
            assertTrue(HostHarness.runUntil(() -> other.count("ad_interstitial_request") > 0, Duration.ofSeconds(30)));
            // Logs turned off after start must already be off by the time the next event has
            // reached the new delegate.
            assertFalse(logsOn());
        } finally {
            h.finish();
        }
    }
}
