/*
 * Runs the shared load-and-show check for admob on all three formats, with empty init params.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class AdMobJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("admob", "{}", "{adUnitID: 'am-banner'}", "{adUnitID: 'am-inter'}", "{adUnitID: 'am-rewarded'}");
    }
}
