/*
 * Runs the shared load-and-show check on all three formats under the network name inneractive,
 * each line item pairing the init appId with its own spotId.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class FyberJobTest extends NetworkAdapterJobTest {
    @Test
    public void bannerInterstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("inneractive", "{appId: 'fy-app'}", "{appId: 'fy-app', spotId: 'fy-banner'}", "{appId: 'fy-app', spotId: 'fy-inter'}", "{appId: 'fy-app', spotId: 'fy-rewarded'}");
    }
}
