/*
 * Stand-in for the MoPub SDK, not the real SDK: the rewarded ads loaded per ad unit id.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MoPubRewardedAdManager {
    private static final Map<String, AdResponse> LOADED = new ConcurrentHashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile MoPubRewardedAdListener listener;
    private static volatile AdResponse adResponse;

    private MoPubRewardedAdManager() {
    }

    /** The answer of the last rewarded load. */
    public static AdResponse getAdResponse() {
        return adResponse;
    }

    static void setRewardedAdListener(MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    static boolean hasRewardedAd(String adUnitId) {
        return adUnitId != null && LOADED.containsKey(adUnitId);
    }

    static void loadRewardedAd(final String adUnitId) {
        // No request is made here, so any non-empty id loads.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedAdListener current = listener;
                if (TextUtils.isEmpty(adUnitId)) {
                    if (current != null) {
                        current.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                adResponse = new AdResponse(adUnitId);
                LOADED.put(adUnitId, adResponse);
                if (current != null) {
                    current.onRewardedAdLoadSuccess(adUnitId);
                }
            }
        });
    }

    static void showRewardedAd(final String adUnitId) {
        final boolean available = adUnitId != null && LOADED.remove(adUnitId) != null;
        // This stub plays no video: started, a fixed reward of 1 "coins" and closed fire back to
        // back, whereas the real SDK reports them as the user watches.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedAdListener current = listener;
                if (current == null) {
                    return;
                }
                if (!available) {
                    current.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_NOT_AVAILABLE);
                    return;
                }
                current.onRewardedAdStarted(adUnitId);
                current.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
                current.onRewardedAdClosed(adUnitId);
            }
        });
    }
}
