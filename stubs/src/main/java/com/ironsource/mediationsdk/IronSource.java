/*
 * Stand-in for the ironSource SDK (demand-only mode), not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> READY_INTERSTITIALS = new HashSet<>();
    private static final Set<String> READY_VIDEOS = new HashSet<>();
    private static final Map<String, String> META_DATA = new HashMap<>();
    private static String appKey;
    private static boolean consent;
    private static volatile boolean paused;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    /**
     * Only keeps the key; the ad units and activity are ignored, while the real SDK initializes
     * each listed unit.
     */
    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    public static void setConsent(boolean consented) {
        consent = consented;
    }

    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    /** A fresh bidding token once the SDK is started, null before. */
    public static String getISDemandOnlyBiddingData() {
        // Returns a random UUID, not the encoded token the real SDK builds.
        return TextUtils.isEmpty(appKey) ? null : UUID.randomUUID().toString();
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    /** Whether the host last told the SDK its activity paused. */
    public static boolean isPaused() {
        return paused;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static synchronized boolean isInterstitialReady() {
        return !READY_INTERSTITIALS.isEmpty();
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return READY_VIDEOS.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        // Any non-empty instance id fills at once, while the real SDK fetches an ad over the
        // network and can fail.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (TextUtils.isEmpty(instanceId)) {
                    if (l != null) l.onInterstitialAdLoadFailed(instanceId, noFill());
                    return;
                }
                synchronized (IronSource.class) {
                    READY_INTERSTITIALS.add(instanceId);
                }
                if (l != null) l.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                boolean ready;
                synchronized (IronSource.class) {
                    ready = READY_INTERSTITIALS.remove(instanceId);
                }
                if (l == null) return;
                if (!ready) {
                    l.onInterstitialAdShowFailed(instanceId, noFill());
                    return;
                }
                // No ad is displayed; opened and closed fire back to back.
                l.onInterstitialAdOpened(instanceId);
                l.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
                if (TextUtils.isEmpty(instanceId)) {
                    if (l != null) l.onRewardedVideoAdLoadFailed(instanceId, noFill());
                    return;
                }
                synchronized (IronSource.class) {
                    READY_VIDEOS.add(instanceId);
                }
                if (l != null) l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
                boolean ready;
                synchronized (IronSource.class) {
                    ready = READY_VIDEOS.remove(instanceId);
                }
                if (l == null) return;
                if (!ready) {
                    l.onRewardedVideoAdShowFailed(instanceId, noFill());
                    return;
                }
                // No video plays; opened, rewarded and closed fire back to back.
                l.onRewardedVideoAdOpened(instanceId);
                l.onRewardedVideoAdRewarded(instanceId);
                l.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }
}
