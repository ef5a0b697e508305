/*
 * Loads and shows a BidMachine video interstitial for the kit's custom-event interstitial flow.
 * loadInterstitial creates a new InterstitialAd with this object as its listener. SDK callbacks
 * for load, load or show failure, impression, click and close go to the kit listener while it is
 * set. isReady and showInterstitial check the SDK ad's state before acting. onInvalidate destroys
 * the ad and clears the listener, so a later load callback only sends a skip analytics event.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.AdContentType;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineInterstitial extends FadsCustomEventInterstitial implements InterstitialListener {
    /**
     * Set per load and cleared by onInvalidate; each callback checks it for null.
     */
    private FadsCustomEventInterstitialListener customEventInterstitialListener = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Replaced by the loadInterstitial argument, which may be null; used only to read the network
     * id for the skip event.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    @Override
    protected void loadInterstitial(@NonNull final Context context,
                                    @NonNull final FadsCustomEventInterstitialListener customEventInterstitialListener,
                                    @Nullable final Map<String, Object> localExtras,
                                    @Nullable final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.customEventInterstitialListener = customEventInterstitialListener;
        // Only video content is requested.
        InterstitialRequest request = new InterstitialRequest.Builder()
                .setAdContentType(AdContentType.Video)
                .build();
        interstitialAd = new InterstitialAd(context);
        // The listener is set before load so that every SDK callback reaches this object.
        interstitialAd.setListener(this);
        interstitialAd.load(request);
    }

    @Override
    protected void onInvalidate() {
        if (interstitialAd != null) {
            // The field is cleared after destroy, so isReady and showInterstitial see no ad
            // afterwards.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        customEventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() {
        // If the SDK says the ad cannot show, the call does nothing and no callback is made.
        if (interstitialAd != null && interstitialAd.canShow()) {
            interstitialAd.show();
        }
    }

    @Override
    protected boolean isReady() {
        // True only when the ad exists, has loaded and has not expired; an expired ad makes this
        // false even though onAdExpired does nothing.
        return interstitialAd != null && interstitialAd.isLoaded() && !interstitialAd.isExpired();
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    //BidMachine METHODS
    @Override
    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialLoaded();
        } else {
            // With no listener, the finished load is logged as an analytics skip event carrying
            // the network id parsed from the stored extras.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_interstitial_skip_cached",
                    "interstitial",
                    NetworkIdReader.parseLiidNetworkId(localExtras),
                    null
            );
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull final InterstitialAd interstitialAd, @NonNull final BMError bmError) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), bmError.getMessage());
    }

    @Override
    public void onAdShowFailed(@NonNull final InterstitialAd ad, @NonNull final BMError bmError) {
        // A show failure goes out through the same failed callback as a load failure, with the
        // request-failed message.
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        FadsLogger.Companion.log(getClass().getName() + bmError.getMessage());
    }

    @Override
    public void onAdShown(@NonNull final InterstitialAd interstitialAd) {

    }

    @Override
    public void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    public void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdExpired(@NonNull final InterstitialAd interstitialAd) {

    }

    @Override
    public void onAdClosed(@NonNull final InterstitialAd interstitialAd, final boolean b) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialDismissed();
        }
    }
}
