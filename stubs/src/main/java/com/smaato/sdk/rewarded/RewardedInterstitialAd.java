/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitialAd {
    private final EventListener listener;
    private final String creativeId;
    private boolean available = true;

    RewardedInterstitialAd(EventListener listener, String creativeId) {
        this.listener = listener;
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd() {
        if (!available) {
            listener.onAdError(this, RewardedError.AD_UNLOADED);
            return;
        }
        available = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Plays nothing and always rewards, whereas Smaato rewards only after the user
                // watches the ad.
                listener.onAdStarted(RewardedInterstitialAd.this);
                listener.onAdReward(RewardedInterstitialAd.this);
                listener.onAdClosed(RewardedInterstitialAd.this);
            }
        });
    }
}
