/*
 * Runs the shared load-and-show check for ironsource on interstitial and rewarded, each with its
 * own instanceId; banner stays off.
 */
package com.almedex.fadskit.sdk.ads;

import org.junit.Test;

public class IronSourceJobTest extends NetworkAdapterJobTest {
    @Test
    public void interstitialAndRewardedLoadAndShow() throws Exception {
        loadsAndShows("ironsource", "{applicationKey: 'is-app'}", null, "{instanceId: '5'}", "{instanceId: '6'}");
    }
}
