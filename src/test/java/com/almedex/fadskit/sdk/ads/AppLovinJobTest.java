/*
 * Runs the shared load-and-show check for applovin on all three formats, initialized with an
 * sdk_key and given one zone id per format.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class AppLovinJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("applovin", "{sdk_key: 'al-key'}", "{zone_id: 'al-banner'}", "{zone_id: 'al-inter'}", "{zone_id: 'al-rewarded'}");
    }
}
