/*
 * Stand-in for the Vungle SDK, not the real SDK.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> CACHED = new HashSet<>();
    private static volatile boolean initialized;

    private Vungle() {
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    callback.onError(new VungleException("App id is empty"));
                } else {
                    initialized = true;
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return CACHED.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized || TextUtils.isEmpty(placementId)) {
                    callback.onError(placementId, new VungleException("Cannot load " + placementId));
                    return;
                }
                // Caches the placement without downloading an ad, unlike Vungle, which fetches one
                // and can fail.
                synchronized (Vungle.class) {
                    CACHED.add(placementId);
                }
                callback.onAdLoad(placementId);
            }
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean playable;
        synchronized (Vungle.class) {
            playable = CACHED.remove(placementId);
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    callback.onError(placementId, new VungleException("No ad cached for " + placementId));
                    return;
                }
                // Plays nothing and always rewards; Vungle calls onAdRewarded only when the user
                // earns it.
                callback.onAdStart(placementId);
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId);
            }
        });
    }
}
