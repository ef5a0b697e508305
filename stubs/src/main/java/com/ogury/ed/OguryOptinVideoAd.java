/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.ed;

import android.content.Context;

public class OguryOptinVideoAd extends OguryInterstitialAd {
    public OguryOptinVideoAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        super.setListener(listener);
    }

    @Override
    void onDisplayed(OguryInterstitialAdListener listener) {
        // This stub grants a fixed reward whenever the ad is shown, with no video watched.
        if (listener instanceof OguryOptinVideoAdListener) {
            ((OguryOptinVideoAdListener) listener).onAdRewarded(new OguryReward("reward", "1"));
        }
    }
}
