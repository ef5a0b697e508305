/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullscreenAd {
    private RewardedListener listener;

    public RewardedAd(Context context) {
    }

    public void setListener(RewardedListener listener) {
        this.listener = listener;
    }

    public void load(RewardedRequest request) {
        loadAd();
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    protected void onLoadFailed(BMError error) {
        if (listener != null) listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void onShowFailed(BMError error) {
        if (listener != null) listener.onAdShowFailed(this, error);
    }

    @Override
    protected void onShown() {
        if (listener == null) return;
        // Plays nothing yet always rewards and closes as finished; BidMachine rewards only a
        // completed ad.
        listener.onAdShown(this);
        listener.onAdImpression(this);
        listener.onAdRewarded(this);
        listener.onAdClosed(this, true);
    }
}
