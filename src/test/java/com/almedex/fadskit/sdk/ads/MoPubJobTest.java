/*
 * Runs the shared load-and-show check for mopub on all three formats, with an init adUnitId
 * separate from each format's adUnitId.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class MoPubJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("mopub", "{adUnitId: 'mopub-init'}", "{adUnitId: 'mp-banner'}", "{adUnitId: 'mp-inter'}", "{adUnitId: 'mp-rewarded'}");
    }
}
