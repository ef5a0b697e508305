/*
 * Callbacks through which the ad SDK reports banner layout requests, analytics events, reward
 * grants and rewarded-ad readiness to its host.
 */
package com.almedex.fadskit.sdk.api;

import android.view.View;

import java.util.HashMap;

/**
 * События рекламной сети
 */
public interface FAdsKitListener {

    public void FAdsBannerPosition(View bannerView, int width, int height);

    public void FAdsEvent(String eventName, HashMap<String, String> eventParams, int eventService);

    public void FAdsShouldReward();

    public void FAdsRewardedReady(boolean isReady);
}
