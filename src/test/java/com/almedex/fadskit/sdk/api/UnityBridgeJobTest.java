/*
 * Drives the SDK through the Unity plugin entry points and reads what reached Unity from
 * UnityPlayer's message list. The test sets a top banner offset before start-up, then starts the
 * SDK, consent, the banner and rewarded ads. It waits for the init, banner impression and rewarded
 * cached messages. It then checks the init JSON, the shape of an event, the banner layout for two
 * offsets and the reward callback. message finds a message by method and text fragment;
 * visibleBanner finds the shown child of the banner container.
 */
package com.almedex.fadskit.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almedex.fadskit.sdk.cmp.api.FadsKitCmpWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeJobTest {

    /**
     * Messages are matched and cut as FAdsManager.<method>(<argument>).
     */
    private static final String TO_UNITY = "FAdsManager.";

    /** The argument of the first message to Unity with this method whose text contains [part], or null. */
    private static String message(String method, String part) {
        for (String m : UnityPlayer.messages()) {
            // An empty part matches any message of that method, which is how the SdkInitialized
            // and ShouldReward lookups are written.
            if (m.startsWith(TO_UNITY + method + "(") && m.contains(part)) {
                // The prefix, the method name and "(" are dropped from the front and the closing
                // parenthesis from the end; FAdsManager.ShouldReward(x) gives x.
                return m.substring(TO_UNITY.length() + method.length() + 1, m.length() - 1);
            }
        }
        return null;
    }

    /** The banner slot that is showing, as the SDK passed it to FAdsBannerPosition. */
    private static View visibleBanner(HostHarness h) {
        // The first visible child is returned; null means every slot is hidden.
        ViewGroup container = h.host.getWindow().getDecorView().findViewWithTag("main_banner_container");
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) return container.getChildAt(i);
        }
        return null;
    }

    @Test
    public void initEventsRewardAndBannerOffsetReachUnity() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        config.getJSONObject("ads").getJSONObject("settings").put("banner_delay_show", 600);
        HostHarness h = HostHarness.start(config);
        try {
            FAdsKitProxyUnityPlugin.FAdsKitUnityInitialize(h.host);
            // The offset is set before the SDK starts: position 1 with 10.7 is later checked as a
            // top placement.
            FAdsKitProxyUnityPlugin.FAdsKitSetBannerOffset(1, 10.7f);
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetGDPR(h.host, true, true);
            FadsKitWrapper.FAdsKitInitialize(h.host, "app-key");
            FadsKitCmpWrapper.FAdsKitConsentInitialize(h.host, "consent-unit");
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");
            FadsKitWrapper.FAdsKitRewardedEnable(true);

            // All three messages must arrive within 30 s of simulated time.
            assertTrue(HostHarness.runUntil(() -> message("SdkInitialized", "") != null
                    && message("AdsEvent", "ad_banner_impression") != null
                    && message("AdsEvent", "ad_rewarded_cached") != null, Duration.ofSeconds(30)));
            JSONObject init = new JSONObject(message("SdkInitialized", ""));
            assertEquals("https://www.mopub.com/legal/privacy", init.getString("privacyPolicyUrl"));
            assertEquals("https://www.mopub.com/legal/partners", init.getString("vendorListUrl"));
            // events carry their name, the analytics service and the parameters as parallel arrays
            JSONObject session = new JSONObject(message("AdsEvent", "ad_session"));
            assertEquals("firebase", session.getString("service"));
            assertEquals("udgid", session.getJSONArray("eventKeys").getString(0));
            assertEquals(1, session.getJSONArray("eventVals").length());

            // the banner is moved to the top, its height plus the offset below the edge
            FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) visibleBanner(h).getLayoutParams();
            assertEquals(Gravity.TOP | Gravity.CENTER, position.gravity);
            // The margin is the banner height plus the offset, truncated to int: a 50 px banner
            // with 10.7 gives a top margin of 60.
            assertEquals((int) (position.height + 10.7f), position.topMargin);
            // any other position puts the banner at the bottom when it is shown again
            FAdsKitProxyUnityPlugin.FAdsKitSetBannerOffset(0, 5f);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");
            // The new layout shows up as a positive bottom margin, waited for up to 5 s.
            assertTrue(HostHarness.runUntil(() -> ((FrameLayout.LayoutParams) visibleBanner(h).getLayoutParams())
                    .bottomMargin > 0, Duration.ofSeconds(5)));
            position = (FrameLayout.LayoutParams) visibleBanner(h).getLayoutParams();
            assertEquals(Gravity.BOTTOM | Gravity.CENTER, position.gravity);
            // The same rule applies at the bottom: the height plus 5, truncated to int.
            assertEquals((int) (position.height + 5f), position.bottomMargin);

            FadsKitWrapper.FAdsKitRewardedShow("test", "extra_life");
            // The impression event is checked only after the reward message has arrived.
            assertTrue(HostHarness.runUntil(() -> message("ShouldReward", "") != null, Duration.ofSeconds(10)));
            assertNotNull(message("AdsEvent", "ad_rewarded_impression"));
        } finally {
            // finish destroys the activity and stops the back end even when an assertion has
            // failed.
            h.finish();
        }
    }
}
