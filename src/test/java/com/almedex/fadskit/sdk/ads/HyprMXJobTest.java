/*
 * Runs the shared load-and-show check for hypermx on interstitial and rewarded only; the null
 * banner leaves that format off.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class HyprMXJobTest extends NetworkAdapterJobTest {
    @Test
    public void interstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("hypermx", "{distributorId: 'hx-dist'}", null, "{placementName: 'hx-inter'}", "{placementName: 'hx-rewarded'}");
    }
}
