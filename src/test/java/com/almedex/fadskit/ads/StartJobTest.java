/*
 * Starts the SDK through the harness and enables interstitials, then checks the start path end to
 * end. It expects one session event and an interstitial request carrying the waterfall id from the
 * served configuration. The AppLovin adapter must also hold the SDK key from that configuration's
 * start-up list.
 */
package com.almedex.fadskit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.almedex.fadskit.sdk.ads.applovin.AppLovinAdapterConfiguration;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startFetchesConfigInitialisesNetworksAndStartsWaterfalls() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            // Seeing the request event means the config was fetched and the networks were started,
            // so the checks below can read their results.
            assertTrue(HostHarness.runUntil(() -> h.host.count("ad_interstitial_request") > 0, Duration.ofSeconds(30)));
            assertEquals(1, h.host.count("ad_session"));
            // the waterfall id and the network start-up parameters come from the served configuration
            assertEquals("102", h.host.first("ad_interstitial_request").get("waterfall_id"));
            assertEquals("sample-sdk-key", AppLovinAdapterConfiguration.getSdkKey());
        } finally {
            h.stop();
        }
    }
}
