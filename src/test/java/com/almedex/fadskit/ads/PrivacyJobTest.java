/*
 * Verifies that consent flags given through the wrapper reach the ad networks. GDPR consent and
 * CCPA opt-out are read back from AppLovin's privacy settings once an AppLovin ad has cached. The
 * non-personalised and restricted-processing flags are read from the extras of the last AdMob
 * banner request. Each test edits the sample configuration so the network under test is the one
 * that loads, then starts the SDK and waits for a cached or impression event before asserting. One
 * test also shows that start waits for the GDPR call, whatever values it carries.
 */
package com.almedex.fadskit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrivacyJobTest {

    /** The sample configuration with AppLovin as the only interstitial line item. */
    private static JSONObject appLovinInterstitialConfig() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        // Removes index 0 of the networks array; the assertions on AppLovin's settings hold only
        // if the item left over is the one that loads.
        config.getJSONObject("ads").getJSONObject("interstitial").getJSONArray("networks").remove(0);
        return config;
    }

    @Test
    public void gdprAndCcpaFlagsReachTheNetwork() throws Exception {
        HostHarness h = HostHarness.start(appLovinInterstitialConfig());
        try {
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetGDPR(h.host, true, true);
            FadsKitWrapper.FAdsKitSetCCPA(h.host, true, true);
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitInitialize(h.host, "app-key");
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            // Waits for a cached interstitial so the AppLovin adapter has run before its settings
            // are read.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));
            // the stored flags reach the network: the AppLovin adapter hands on consent and CCPA opt-out
            assertEquals(Boolean.TRUE, AppLovinPrivacySettings.hasUserConsent(h.host));
            assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isDoNotSell(h.host));
        } finally {
            h.finish();
        }
    }

    @Test
    public void startWaitsForTheGdprCallAndAppliedWithoutConsentIsPassedOn() throws Exception {
        HostHarness h = HostHarness.start(appLovinInterstitialConfig());
        try {
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitInitialize(h.host, "app-key");
            FadsKitWrapper.FAdsKitInterstitialEnable(true);
            // Three seconds without a GDPR call must produce neither a config request nor a
            // session event, showing start is still held.
            HostHarness.run(Duration.ofSeconds(3));
            assertEquals(0, h.backend.configRequests().size());
            assertEquals(0, h.host.count("ad_session"));

            // the GDPR call, even "applies, no consent", releases the held start
            FadsKitWrapper.FAdsKitSetGDPR(h.host, true, false);
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_cached") > 0, Duration.ofSeconds(30)));
            // One config request and one session show the held start ran once when released.
            assertEquals(1, h.backend.configRequests().size());
            assertEquals(1, h.host.count("ad_session"));
            // GDPR applies without consent, so the consent read back is FALSE rather than unset.
            assertEquals(Boolean.FALSE, AppLovinPrivacySettings.hasUserConsent(h.host));
        } finally {
            h.finish();
        }
    }

    @Test
    public void ccpaOptOutReachesTheRewardedNetworkWhereGdprDoesNotApply() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        // Removing the first rewarded line item leaves the one whose AppLovin settings are checked
        // below.
        config.getJSONObject("ads").getJSONObject("rewarded").getJSONArray("networks").remove(0);
        HostHarness h = HostHarness.start(config);
        try {
            // Resets the opt-out to false first, so the TRUE read afterwards must come from the
            // CCPA call made here.
            AppLovinPrivacySettings.setDoNotSell(false, h.host);
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            // GDPR does not apply here, yet the CCPA opt-out is still expected to be passed on.
            FadsKitWrapper.FAdsKitSetGDPR(h.host, false, false);
            FadsKitWrapper.FAdsKitSetCCPA(h.host, true, true);
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitInitialize(h.host, "app-key");
            FadsKitWrapper.FAdsKitRewardedEnable(true);

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_rewarded_cached") > 0, Duration.ofSeconds(30)));
            assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isDoNotSell(h.host));
        } finally {
            h.finish();
        }
    }

    @Test
    public void nonPersonalisedAdsAndRestrictedProcessingBothReachTheAdMobRequest() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        // Sets banner_delay_show to 1 and replaces the start-up list with a single AdMob entry
        // whose params carry rdp "1".
        config.getJSONObject("ads").getJSONObject("settings").put("banner_delay_show", 1)
                .put("initialize_sdks", new JSONArray("[{\"network\":\"admob\",\"params\":{\"rdp\":\"1\"}}]"));
        HostHarness h = HostHarness.start(config);
        try {
            FadsKitWrapper.FAdsKitSetURLs(h.configUrl(), h.statsUrl());
            FadsKitWrapper.FAdsKitSetGDPR(h.host, false, false);
            FadsKitWrapper.FAdsKitSetDelegate(h.host);
            FadsKitWrapper.FAdsKitInitialize(h.host, "app-key");
            FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
            FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");

            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0, Duration.ofSeconds(30)));
            // Reads the AdMob adapter's extras from the last request of the first AdView found in
            // the window; npa is expected to be "1" with no consent given, and rdp "1" is the
            // value placed in the start-up params.
            Bundle extras = findAdView(h.host.getWindow().getDecorView()).lastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
            assertEquals("1", extras.getString("npa"));
            assertEquals("1", extras.getString("rdp"));
        } finally {
            h.finish();
        }
    }

    /**
     * Depth-first search of the view tree: returns the view itself if it is an AdView, null for a
     * leaf that is not, otherwise the first match among the children in order, and null when no
     * child matches.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) return (AdView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            AdView found = findAdView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
