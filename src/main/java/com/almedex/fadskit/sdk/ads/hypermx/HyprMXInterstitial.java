/*
 * Adapts a HyprMX placement to the FadsKit interstitial contract. loadInterstitial picks the
 * placement from the server extras, registers this object as its listener and asks it to load.
 * HyprMX placement callbacks are then forwarded to the stored FadsCustomEventInterstitialListener.
 * showInterstitial shows only when the placement reports an ad. onInvalidate detaches from the
 * placement and drops the listener; after that, a late load result is recorded as an analytics
 * skip event instead of being forwarded.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.content.Context;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;

import java.util.Map;

class HyprMXInterstitial extends FadsCustomEventInterstitial implements PlacementListener {
    /**
     * Null before load and after onInvalidate; every callback checks it before forwarding.
     */
    private FadsCustomEventInterstitialListener eventInterstitialListener = null;
    /**
     * Set only from the placementName server extra, and it keeps its previous value when that key
     * is absent.
     */
    private String placementName = "";
    /**
     * Kept so a late onAdAvailable can read the network id for its analytics event.
     */
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean isReady() {
        HyprMX hyprMX = HyprMX.INSTANCE;
        // Ready means the current placement reports an available ad; the null check guards the SDK
        // singleton.
        return hyprMX != null && hyprMX.getPlacement(placementName).isAdAvailable();
    }

    @Override
    protected void loadInterstitial(Context context,
                                    FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {

        this.localExtras = localExtras;
        this.eventInterstitialListener = fadsCustomEventInterstitialListener;
        try {
            // A null serverExtras throws here and is handled by the catch below.
            if (!serverExtras.isEmpty()) {
                if (serverExtras.containsKey("placementName")) {
                    placementName = (serverExtras.get("placementName"));
                }
                // The listener is attached before loadAd so that load results come back to this
                // object.
                HyprMX.INSTANCE.getPlacement(placementName).setPlacementListener(this);
                HyprMX.INSTANCE.getPlacement(placementName).loadAd();

            } else {
                // Empty server extras fail at once with a configuration error, without touching
                // HyprMX.
                eventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);

            }
        } catch (Exception exception) {
            FadsLogger.Companion.logError(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), getClass().getName(), exception.getLocalizedMessage(), serverExtras);
            // Guarded because the listener argument itself may have been null.
            if (eventInterstitialListener != null) {
                eventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }

    }

    @Override
    protected void onInvalidate() throws Exception {
        // Unregisters this object from the placement and drops the FadsKit listener, so callbacks
        // that still arrive have nothing to forward to.
        HyprMX.INSTANCE.getPlacement(placementName).setPlacementListener(null);
        eventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() throws Exception {
        // When no ad is available, nothing is shown and no callback is sent.
        if (isReady()) {
            HyprMX.INSTANCE.getPlacement(placementName).showAd();
        }
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    /**
     * After onInvalidate, a finished load is not forwarded. It is counted as a skipped cached
     * interstitial, using the network id parsed from localExtras.
     */
    @Override
    public void onAdAvailable(Placement placement) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialLoaded();
        } else {
            // No listener left: report the loaded ad as skipped
            AnalyticsEvents.Companion.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_LOAD_FAILED);
        }
        FadsLogger.Companion.logError(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), "onAdNotAvailable");

    }

    /**
     * A display error is reported through the failure callback, reusing the interstitial
     * load-failed message.
     */
    @Override
    public void onAdDisplayError(Placement placement, HyprMXErrors hyprMXErrors) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_LOAD_FAILED);
        }
        FadsLogger.Companion.logError(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), hyprMXErrors);
    }

    @Override
    public void onAdStarted(Placement placement) {
        if (eventInterstitialListener != null) {
            // Ad start counts as both shown and impression, in that order.
            eventInterstitialListener.onInterstitialShown();
            eventInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    public void onAdClosed(Placement placement, boolean finished) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialDismissed();
        }

    }
}
