/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.ed;

public interface OguryOptinVideoAdListener extends OguryInterstitialAdListener {
    void onAdRewarded(OguryReward reward);
}
