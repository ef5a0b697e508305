/*
 * Keeps one process-wide router in front of the static Vungle SDK so that many adapters share two
 * callback objects. An adapter registers a VungleRouterListener for its placement id through
 * loadAdForPlacement. The shared LoadAdCallback and PlayAdCallback look up that listener by the
 * placement id the SDK reports and forward the event to it. The listener map is the only shared
 * state, and it is a ConcurrentHashMap because SDK callbacks and adapter calls can reach it from
 * different threads. Until removeRouterListener is called, the map keeps its reference to the
 * listener.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One entry point to the Vungle SDK for the whole process. Load and play events are routed to the
 * listener registered for their placement; events for a placement without a listener are dropped.
 */
public class VungleRouter {
    private static final VungleRouter INSTANCE = new VungleRouter();

    /**
     * Maps each placement id to a single listener. A second put for the same id replaces the
     * first, so only the latest adapter hears events for that placement.
     */
    private final Map<String, VungleRouterListener> routerListeners = new ConcurrentHashMap<>();

    /**
     * Load results become availability updates: true on load and false on error. The exception
     * itself is not passed on.
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdAvailabilityUpdate(placementId, true);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdAvailabilityUpdate(placementId, false);
        }
    };

    /**
     * Each play event maps onto the listener method of the same meaning, except onError. That
     * becomes onUnableToPlayAd, with the exception's localized message as the reason.
     */
    private final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdStart(placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdClick(placementId);
        }

        @Override
        public void onAdRewarded(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdRewarded(placementId);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdLeftApplication(placementId);
        }

        @Override
        public void onAdEnd(String placementId) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onAdEnd(placementId);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            VungleRouterListener listener = routerListeners.get(placementId);
            if (listener != null) listener.onUnableToPlayAd(placementId, exception.getLocalizedMessage());
        }
    };

    private VungleRouter() {
    }

    public static VungleRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Passes the application context, so the SDK gets that rather than the caller's activity. A
     * null context throws NullPointerException here.
     */
    void initVungle(Context context, String appId, InitCallback callback) {
        Vungle.init(appId, context.getApplicationContext(), callback);
    }

    boolean isVungleInitialized() {
        return Vungle.isInitialized();
    }

    /**
     * Any non-empty placement id counts as valid once the SDK is initialized.
     */
    boolean isValidPlacement(String placementId) {
        return isVungleInitialized() && !TextUtils.isEmpty(placementId);
    }

    boolean isAdPlayableForPlacement(String placementId) {
        return Vungle.canPlayAd(placementId);
    }

    void loadAdForPlacement(String placementId, VungleRouterListener routerListener) {
        // A null listener (after invalidation) only loads; there is nobody to tell.
        if (routerListener != null) routerListeners.put(placementId, routerListener);
        // Every placement is loaded with the same loadAdCallback; routing happens inside it by
        // placement id.
        Vungle.loadAd(placementId, loadAdCallback);
    }

    void playAdForPlacement(String placementId, AdConfig adConfig) {
        Vungle.playAd(placementId, adConfig, playAdCallback);
    }

    /**
     * Only drops the mapping. The callbacks then ignore later SDK events for this placement.
     */
    void removeRouterListener(String placementId) {
        routerListeners.remove(placementId);
    }
}
