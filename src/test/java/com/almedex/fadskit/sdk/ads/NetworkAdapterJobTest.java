/*
 * Base class holding loadsAndShows, the one shared check that each network's subclass calls with
 * its init params and per-format line item params. It rewrites the harness's sample config so the
 * network is the start-up SDK and the sole line item of each format it offers. It then starts the
 * harness and SDK, enables those formats and waits for each to be cached from that network.
 * Finally it shows the interstitial and rewarded ads and waits for the banner's impression.
 */
package com.almedex.fadskit.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A network's adapters load and show each format it offers through the waterfalls; one subclass (one JVM) per network. */
@RunWith(RobolectricTestRunner.class)
public abstract class NetworkAdapterJobTest {

    /**
     * Serves a config with the network in initialize_sdks (init params) and as the only line item of each format
     * given params (null: not offered), enables those formats, and checks each is cached from the network and shown.
     */
    protected static void loadsAndShows(String network, String init, String banner, String inter, String rewarded) throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        JSONObject ads = config.getJSONObject("ads");
        // banner_delay_show is set to 1 on every run. initialize_sdks is replaced by this one
        // network, with its params parsed from init; org.json reads leniently, so the subclasses'
        // unquoted keys and single quotes are accepted.
        ads.getJSONObject("settings").put("banner_delay_show", 1).put("initialize_sdks", new JSONArray()
                .put(new JSONObject().put("network", network).put("params", new JSONObject(init))));
        String[] formats = {"banner", "interstitial", "rewarded"};
        String[] params = {banner, inter, rewarded};
        // Index i pairs formats with params. A null entry keeps the sample config's waterfall for
        // that format, but that format is never enabled or checked.
        for (int i = 0; i < 3; i++) {
            if (params[i] == null) continue;
            // liid is 40 + i, so banner 40, interstitial 41 and rewarded 42; revenue and
            // order_revenue are both 1.0 and use_bidding is 0.
            ads.getJSONObject(formats[i]).put("networks", new JSONArray().put(new JSONObject().put("network", network)
                    .put("liid", 40 + i).put("revenue", 1.0).put("order_revenue", 1.0).put("use_bidding", 0)
                    .put("params", new JSONObject(params[i]))));
        }
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            if (banner != null) {
                FadsKitWrapper.FAdsKitBannerEnable(h.host, true);
                FadsKitWrapper.FAdsKitBannerSetVisible(h.host, true, "main_menu", "bottom");
            }
            if (inter != null) FadsKitWrapper.FAdsKitInterstitialEnable(true);
            if (rewarded != null) FadsKitWrapper.FAdsKitRewardedEnable(true);
            // Each offered format is awaited in banner, interstitial, rewarded order, up to 30 s
            // each, and its cached event must name this network; the assertion message lists the
            // host's calls to show what arrived instead.
            for (int i = 0; i < 3; i++) {
                if (params[i] == null) continue;
                String cached = "ad_" + formats[i] + "_cached";
                assertTrue(cached + " " + h.host.calls, HostHarness.runUntil(() -> h.host.count(cached) > 0, Duration.ofSeconds(30)));
                assertEquals(network, h.host.first(cached).get("network"));
            }
            // Interstitial and rewarded ads are shown only after every offered format has been
            // cached.
            if (inter != null) {
                FadsKitWrapper.FAdsKitInterstitialShow("test", "level_end");
                assertTrue(h.host.calls.toString(), HostHarness.runUntil(() -> h.host.count("ad_interstitial_impression") > 0, Duration.ofSeconds(10)));
            }
            if (rewarded != null) {
                FadsKitWrapper.FAdsKitRewardedShow("test", "extra_life");
                // For rewarded, the reward callback to the host is the signal, after which exactly
                // one rewarded impression must have been logged.
                assertTrue(h.host.calls.toString(), HostHarness.runUntil(() -> h.host.count("FAdsShouldReward") > 0, Duration.ofSeconds(10)));
                assertEquals(1, h.host.count("ad_rewarded_impression"));
            }
            // The banner impression is checked last, with its own 10 s limit.
            if (banner != null) {
                assertTrue(h.host.calls.toString(), HostHarness.runUntil(() -> h.host.count("ad_banner_impression") > 0, Duration.ofSeconds(10)));
            }
        } finally {
            h.finish();
        }
    }
}
