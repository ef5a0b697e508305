/*
 * Passes ogury start params and one params object each for banner, interstitial and rewarded to
 * the inherited loadsAndShows check.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class OguryJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("ogury", "{assetKey: 'og-asset'}", "{adUnitId: 'og-banner'}", "{adUnitId: 'og-inter'}", "{adUnitId: 'og-rewarded'}");
    }
}
