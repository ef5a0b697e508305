/*
 * Runs the inherited loadsAndShows check for vungle with rewarded params only; the banner and
 * interstitial arguments are null.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class VungleJobTest extends NetworkAdapterJobTest {
    @Test
    public void rewardedLoadsAndShows() throws Exception {
        loadsAndShows("vungle", "{appId: 'vg-app'}", null, null, "{appId: 'vg-app', placementId: 'vg-rewarded'}");
    }
}
