/*
 * Stand-in for the AdColony SDK, not the real SDK.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * Always false in this stub, unlike AdColony, where a loaded interstitial expires after a
     * while and then reports true.
     */
    public boolean isExpired() {
        return false;
    }

    /** Plays the ad once; false when it was shown or destroyed already. */
    public boolean show() {
        final AdColonyInterstitialListener l = listener;
        if (shown || l == null) return false;
        shown = true;
        AdColony.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                l.onOpened(AdColonyInterstitial.this);
                AdColonyRewardListener rewardListener = AdColony.rewardListener;
                if (rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward(zoneId, "reward", 1, true));
                }
                l.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
