/*
 * Runs the inherited loadsAndShows check for pangle with an app id, null banner params, and
 * interstitial and rewarded placements.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class PangleJobTest extends NetworkAdapterJobTest {
    @Test
    public void interstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("pangle", "{appId: 'pg-app'}", null, "{placementId: 'pg-inter'}", "{placementId: 'pg-rewarded'}");
    }
}
