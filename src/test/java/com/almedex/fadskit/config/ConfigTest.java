/*
 * Robolectric tests of config handling. A config built by config() is either fetched from the
 * harness's server through the consent API or passed straight to initialize. describe() then
 * flattens the resulting settings and the three waterfall models into one string, which is
 * compared with EXPECTED. Rejected configs must leave those models empty. GDPR and CCPA flags set
 * through the wrapper must be readable from a fresh component's settings, and each test builds its
 * own component over a Robolectric activity.
 */
package com.almedex.fadskit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.almedex.fadskit.config.state.AdsStateContract;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.injection.FadsKitComponentImpl;
import com.almedex.fadskit.network.api.ApiResult;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.sdk.models.FadsSettings;
import com.almedex.fadskit.sdk.models.InitializeSdkModel;
import com.almedex.fadskit.sdk.models.LineItemNetworksModel;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** The configuration from the back end turned into the models the waterfalls read; the privacy flags stored. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Traced from config(): the banner timeout prints as 7 but the others as 8.0 and 9.0, so those
     * getters differ in type. delay_failed [1, 2.5] and wait_bids 1.5 come out multiplied by 1000,
     * as 1000.0, 2500.0 and 1500.0. Each liid is the waterfall id × 10 + position, e.g. 101 × 10 +
     * 1 = 1011, and admob with no params shows {}.
     */
    private static final String EXPECTED = "timeouts 7 8.0 9.0 stats 3/2"
            + " interstitial InterstitialFads(delayFailed=[1000.0, 2500.0], waitBids=1500.0)"
            + " sdks [admob {}, applovin {sdk_key=key}]"
            + " | banner 101 [admob#1011 1.5 {adUnitID=banner-1}, applovin#1012 0.5 {adUnitID=banner-2}]"
            + " | interstitial 102 [admob#1021 1.5 {adUnitID=interstitial-1}, applovin#1022 0.5 {adUnitID=interstitial-2}]"
            + " | rewarded 103 [admob#1031 1.5 {adUnitID=rewarded-1}, applovin#1032 0.5 {adUnitID=rewarded-2}]";

    /**
     * Fetches over the harness's config URL and checks the parsed models match EXPECTED; startSdk
     * is never called here, and the harness is ended with stop.
     */
    @Test
    public void configFetchedFromTheBackEndBecomesTheWaterfallModels() throws Exception {
        HostHarness h = HostHarness.start(config(false));
        try {
            FadsKitComponent c = component(h.host);
            assertEquals(Boolean.TRUE, fetch(c, h.configUrl()));
            assertEquals(EXPECTED, describe(c.getAnalyticsTracker()));
        } finally {
            h.stop();
        }
    }

    /**
     * initialize is called directly with the short-key config, and results is read as soon as it
     * returns, so the callback must have run synchronously, exactly once. The models must come out
     * identical to the long-key ones.
     */
    @Test
    public void shortKeysReadAsTheLongOnes() throws Exception {
        FadsKitComponent c = component(Robolectric.buildActivity(Activity.class).setup().get());
        List<ApiResult<Boolean>> results = initialize(c, config(true));
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof ApiResult.Success);
        assertEquals(EXPECTED, describe(c.getAnalyticsTracker()));
    }

    /**
     * validateParams accepts the whole config and rejects the inner ads object, so a config needs
     * ads at its top level. Both that object and an empty one fail initialize with one
     * ErrorMessageResult and leave the SDK list and banner waterfall empty.
     */
    @Test
    public void configWithoutAdsBlockOrEmptyIsRejected() throws Exception {
        FadsKitComponent c = component(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject noAds = config(false).getJSONObject("ads");
        assertTrue(c.getAnalyticsTracker().validateParams(config(false)));
        assertFalse(c.getAnalyticsTracker().validateParams(noAds));
        for (JSONObject rejected : new JSONObject[] {noAds, new JSONObject()}) {
            List<ApiResult<Boolean>> results = initialize(c, rejected);
            assertEquals(1, results.size());
            assertTrue(results.get(0) instanceof ApiResult.ErrorMessageResult);
        }
        assertEquals(0, c.getAnalyticsTracker().getSettings().getInitializeSDKs().size());
        assertEquals(0, c.getAnalyticsTracker().getBannerModel().getNetworkModelLineItems().size());
    }

    @Test
    public void privacyFlagsFromTheHostAreStoredWhereTheAdaptersReadThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // GDPR is set to applied but not consented, and CCPA to not applied but opted out; the
        // one-second run lets them be stored before they are read back.
        FadsKitWrapper.FAdsKitSetGDPR(host, true, false);
        FadsKitWrapper.FAdsKitSetCCPA(host, false, true);
        HostHarness.run(Duration.ofSeconds(1));

        // read back through a new component: the flags are stored, not only held in memory
        AdsStateContract settings = component(host).getSettings();
        assertTrue(settings.getBoolean("fAdsKitSetGDPRisApply"));
        assertFalse(settings.hasGdprConsent("fAdsKitSetGDPRisConsented"));
        assertFalse(settings.isFlagEnabled("isCCPAisApply"));
        assertTrue(settings.getBoolean("isCCPAisOptOut"));
        assertTrue(FadsKitComponent.Companion.getInstance().getMetricsCollector().isConsented());
    }

    /**
     * Builds a new component over the given activity and its application; no call reuses an
     * earlier one.
     */
    private static FadsKitComponent component(Activity activity) {
        return new FadsKitComponentImpl(activity, activity.getApplication());
    }

    /** The config request as the start job makes it: consent given, config URL set, then onConsent. */
    private static Boolean fetch(FadsKitComponent c, String configUrl) throws InterruptedException {
        ConsentApi consent = c.getMetricsCollector();
        consent.setConsent(true, true);
        consent.setConfigUrl(configUrl);
        AtomicReference<Boolean> updated = new AtomicReference<>();
        consent.onConsent(u -> {
            updated.set(u);
            return Unit.INSTANCE;
        });
        // Waits up to five minutes for the callback; if it never fires, updated stays null and the
        // caller's check against TRUE fails.
        HostHarness.runUntil(() -> updated.get() != null, Duration.ofMinutes(5));
        return updated.get();
    }

    /**
     * Collects every result the callback delivers during initialize; the settings passed in are
     * the api's own, and the three nulls are passed as given.
     */
    private static List<ApiResult<Boolean>> initialize(FadsKitComponent c, JSONObject config) {
        SdkConfigApi api = c.getAnalyticsTracker();
        List<ApiResult<Boolean>> results = new ArrayList<>();
        api.initialize(config, api.getSettings(), null, null, null, r -> {
            results.add(r);
            return Unit.INSTANCE;
        });
        return results;
    }

    /**
     * Flattens settings and the three waterfalls into the EXPECTED layout: each initialize_sdks
     * entry as its network plus its params map, then one waterfall segment per format in banner,
     * interstitial, rewarded order.
     */
    private static String describe(SdkConfigApi api) {
        FadsSettings s = api.getSettings();
        List<String> sdks = new ArrayList<>();
        for (InitializeSdkModel m : s.getInitializeSDKs()) {
            sdks.add(m.getLineItemNetworksModel().network + " " + m.getLineItemNetworksModel().readServerLineItemParams());
        }
        return "timeouts " + s.getBannerRequestTimeOut() + " " + s.getInterstitialRequestTimeOut() + " "
                + s.getRewardedRequestTimeOut() + " stats " + s.getStatLimitCount() + "/" + s.getStatMinLimitCount()
                + " interstitial " + s.getInterstitialFads() + " sdks " + sdks
                + waterfall("banner", api.getBannerModel().getWaterFallId(), api.getBannerModel().getNetworkModelLineItems())
                + waterfall("interstitial", api.getInterstitialModel().getWaterFallId(),
                        api.getInterstitialModel().getNetworkModelLineItems())
                + waterfall("rewarded", api.getRewardedModel().getWaterFallId(),
                        api.getRewardedModel().getNetworkModelLineItems());
    }

    /**
     * Prints one segment: the waterfall id through AtomicInteger's toString, then each line item's
     * network#liid, revenue and params as a list, in iteration order.
     */
    private static String waterfall(String name, AtomicInteger id, Iterable<LineItemNetworksModel> items) {
        List<String> out = new ArrayList<>();
        for (LineItemNetworksModel li : items) {
            out.add(li.network + "#" + li.getLiid() + " " + li.revenue + " " + li.readServerLineItemParams());
        }
        return " | " + name + " " + id + " " + out;
    }

    /** A configuration with a waterfall of two line items per format, in long or short keys. */
    private static JSONObject config(boolean s) throws Exception {
        // Each ternary picks the short or the long key, so both variants carry identical values.
        JSONObject settings = new JSONObject()
                .put(s ? "brt" : "banner_request_timeout", 7)
                .put(s ? "irt" : "interstitial_request_timeout", 8)
                .put(s ? "rrt" : "rewarded_request_timeout", 9)
                .put(s ? "slc" : "stat_limit_count", 3)
                .put(s ? "smlc" : "stat_min_limit_count", 2)
                .put(s ? "is" : "initialize_sdks", new JSONArray()
                        .put(new JSONObject().put(s ? "n" : "network", "admob"))
                        .put(new JSONObject().put(s ? "n" : "network", "applovin")
                                .put(s ? "p" : "params", new JSONObject().put("sdk_key", "key"))))
                .put(s ? "i" : "interstitial", new JSONObject()
                        .put(s ? "df" : "delay_failed", new JSONArray().put(1).put(2.5))
                        .put(s ? "wb" : "wait_bids", 1.5));
        JSONObject ads = new JSONObject().put(s ? "s" : "settings", settings);
        // Each row pairs a format's long key with its short key. Here wb names the banner
        // waterfall, but inside the settings' interstitial object it means wait_bids, so short
        // keys must be read per object for EXPECTED to match.
        String[][] formats = {{"banner", "wb"}, {"interstitial", "wi"}, {"rewarded", "wr"}};
        for (int f = 0; f < formats.length; f++) {
            // Waterfall ids are 101, 102 and 103. Line item 1 is admob at 1.5 and line item 2 is
            // applovin at 0.5, with an adUnitID of format and position such as banner-1.
            int id = 101 + f;
            JSONArray items = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                items.put(new JSONObject()
                        .put(s ? "n" : "network", i == 1 ? "admob" : "applovin")
                        .put("liid", id * 10 + i)
                        .put(s ? "r" : "revenue", i == 1 ? 1.5 : 0.5)
                        .put(s ? "p" : "params", new JSONObject().put("adUnitID", formats[f][0] + "-" + i)));
            }
            ads.put(formats[f][s ? 1 : 0], new JSONObject()
                    .put(s ? "wid" : "waterfallid", id)
                    .put(s ? "ns" : "networks", items));
        }
        // Everything sits under a top-level ads key, which validateParams requires.
        return new JSONObject().put("ads", ads);
    }
}
