/*
 * Stand-in for the Unity Ads SDK, not the real SDK.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = new HashSet<>();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, final String gameId, final IUnityAdsInitializationListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                initialized = !TextUtils.isEmpty(gameId);
                if (listener == null) return;
                if (initialized) {
                    listener.onInitializationComplete();
                } else {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is empty");
                }
            }
        });
    }

    /** Fails when the SDK was not initialized at the time of the call. */
    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        final boolean ready = initialized;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
                } else {
                    // Loads without fetching an ad, unlike Unity Ads, which downloads one and can
                    // report no fill.
                    synchronized (UnityAds.class) {
                        LOADED.add(placementId);
                    }
                    listener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    /**
     * Plays nothing and always reports COMPLETED, while Unity Ads reports SKIPPED when the user
     * skips.
     */
    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        final boolean ready;
        synchronized (UnityAds.class) {
            ready = LOADED.remove(placementId);
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement is not ready");
                    return;
                }
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
