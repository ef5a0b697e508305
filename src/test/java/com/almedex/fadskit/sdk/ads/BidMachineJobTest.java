/*
 * Runs the shared load-and-show check for bidmachine on all three formats, whose line items carry
 * empty params.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class BidMachineJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("bidmachine", "{sellerID: '7'}", "{}", "{}", "{}");
    }
}
