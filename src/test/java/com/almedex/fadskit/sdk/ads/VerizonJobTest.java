/*
 * Runs the inherited loadsAndShows check for verizon with rewarded params only; the banner and
 * interstitial arguments are null.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class VerizonJobTest extends NetworkAdapterJobTest {
    @Test
    public void rewardedLoadsAndShows() throws Exception {
        loadsAndShows("verizon", "{siteId: 'vz-site'}", null, null, "{siteId: 'vz-site', placementId: 'vz-rewarded'}");
    }
}
