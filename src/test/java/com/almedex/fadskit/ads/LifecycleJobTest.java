/*
 * Checks how the SDK follows the host activity's lifecycle through the public wrapper. A started
 * SDK is first brought to a banner impression and a cached interstitial. The activity is then
 * paused, resumed and destroyed while the test watches the banner container, the IronSource pause
 * flag and the interstitial ready state. The shared start helper repeats the wrapper's call order
 * for any activity, so a second activity can start the SDK again after the first is gone. A second
 * test shows that destroying an unrelated activity leaves the state in place.
 */
package com.almedex.fadskit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {

    /**
     * Calls the wrapper in the order the other tests use: URLs first so the config fetch has a
     * target, then GDPR, which releases the held start, then the delegate that records events,
     * then initialize.
     */
    private static void start(HostHarness h, HostHarness.HostActivity host) {
        FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
        FadsKitWrapper.FAdsKitSetGDPR(host, true, true);
        FadsKitWrapper.FAdsKitSetDelegate(host);
        FadsKitWrapper.FAdsKitInitialize(host, "app-key");
    }

    /**
     * Returns null once the banner container is no longer in the window, which the test reads as
     * the banner being hidden.
     */
    private static View banner(Activity host) {
        return host.getWindow().getDecorView().findViewWithTag("main_banner_container");
    }

    @Test
    public void pauseHidesBannerAndTellsNetworksDestroyClearsAndANewStartBuildsAnew() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // Adds an IronSource start-up entry and makes an IronSource line item the only
        // interstitial network, so a network exists whose paused flag can be checked.
        ads.getJSONObject("settings").getJSONArray("initialize_sdks")
                .put(new JSONObject("{\"network\":\"ironsource\",\"params\":{\"applicationKey\":\"is-app\"}}"));
        ads.getJSONObject("interstitial").put("networks", new JSONArray().put(new JSONObject(
                "{\"network\":\"ironsource\",\"liid\":25,\"revenue\":1,\"order_revenue\":1,\"use_bidding\":0,\"params\":{\"instanceId\":\"5\"}}")));
        HostHarness h = HostHarness.start(config);
        ActivityController<HostHarness.HostActivity> next = null;
        try {
            start(h, h.host);
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");
            FadsKitWrapper.FAdsKitInterstitialEnable(true);
            // Both an impression and a cached interstitial are required before pausing, so the
            // pause acts on a shown banner and a loaded ad.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0
                    && h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));

            h.controller.pause();
            assertNull(banner(h.host));
            assertTrue(IronSource.isPaused());

            h.controller.resume();
            assertTrue(HostHarness.runUntil(() -> banner(h.host) != null, Duration.ofSeconds(10)));
            assertFalse(IronSource.isPaused());
            // a short pause is no new session
            assertEquals(1, h.host.count("ad_session"));

            // Destroying the only host activity clears the SDK state, after which the ready state
            // reads -1.
            h.controller.pause().stop().destroy();
            assertEquals(-1, FadsKitWrapper.FAdsKitInterstitialReadyState());

            // A fresh activity and a second start must build everything anew: a new session event
            // on the new delegate and a ready state other than -1.
            next = Robolectric.buildActivity(HostHarness.HostActivity.class).setup();
            HostHarness.HostActivity second = next.get();
            start(h, second);
            assertTrue(HostHarness.runUntil(() -> second.count("ad_session") > 0, Duration.ofSeconds(30)));
            assertNotEquals(-1, FadsKitWrapper.FAdsKitInterstitialReadyState());
        } finally {
            h.finish();
            // The second activity is torn down after the harness finishes, and only if it was
            // built.
            if (next != null) next.pause().stop().destroy();
        }
    }

    @Test
    public void stateIsClearedOnlyWhenTheLastActivityIsDestroyed() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            start(h, h.host);
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_session") > 0, Duration.ofSeconds(30)));

            // A plain Activity that is not the host, so its destroy must not count as the last
            // activity going away.
            ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
            other.pause().stop().destroy();
            assertNotEquals(-1, FadsKitWrapper.FAdsKitInterstitialReadyState());

            h.controller.pause().stop().destroy();
            assertEquals(-1, FadsKitWrapper.FAdsKitInterstitialReadyState());
        } finally {
            h.finish();
        }
    }
}
