/*
 * Runs the inherited loadsAndShows check for unityads with interstitial params only; the banner
 * and rewarded arguments are null.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class UnityAdsJobTest extends NetworkAdapterJobTest {
    @Test
    public void interstitialLoadsAndShows() throws Exception {
        loadsAndShows("unityads", "{gameId: 'ua-game'}", null, "{gameId: 'ua-game', placementId: 'ua-inter'}", null);
    }
}
