/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.mobileads;

public final class MoPubRewardedAds {
    private MoPubRewardedAds() {
    }

    public static void setRewardedAdListener(MoPubRewardedAdListener listener) {
        MoPubRewardedAdManager.setRewardedAdListener(listener);
    }

    public static void loadRewardedAd(String adUnitId) {
        MoPubRewardedAdManager.loadRewardedAd(adUnitId);
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return MoPubRewardedAdManager.hasRewardedAd(adUnitId);
    }

    public static void showRewardedAd(String adUnitId) {
        MoPubRewardedAdManager.showRewardedAd(adUnitId);
    }
}
