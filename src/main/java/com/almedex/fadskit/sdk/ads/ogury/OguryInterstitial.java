/*
 * Wraps Ogury's interstitial ad as a FadsKit custom interstitial. loadInterstitial resolves the ad
 * unit id, builds the ad, sets the campaign id and consent, registers this object as the listener
 * and loads. Ogury callbacks are forwarded to the stored interstitial listener, and isReady guards
 * showInterstitial. onInvalidate drops both references, so a load that completes afterwards is
 * recorded through analytics instead.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;

import java.util.Map;

@SuppressWarnings("ALL")
class OguryInterstitial extends FadsCustomEventInterstitial implements OguryInterstitialAdListener {
    private FadsCustomEventInterstitialListener eventInterstitialListener = null;
    private OguryInterstitialAd oguryInterstitialAd = null;
    /**
     * Kept so the load callback can parse the network id when no listener remains.
     */
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean isReady() {
        // False before any load, after onInvalidate, and until Ogury reports the ad as loaded.
        return (oguryInterstitialAd != null && oguryInterstitialAd.isLoaded());
    }

    @Override
    protected void loadInterstitial(Context context,
                                    FadsCustomEventInterstitialListener interstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) throws Exception {

        this.eventInterstitialListener = interstitialListener;
        this.localExtras = localExtras;

        try {
            // Starting from an empty string sends empty server extras to the failure branch; for
            // example, {} leaves "" and produces INTERNAL_ERROR.
            String adUnitId = "";
            if (!serverExtras.isEmpty()) {
                adUnitId = OguryCustomConfigurationParser.getAdUnitId(serverExtras);
            }

            if (!TextUtils.isEmpty(adUnitId)) {
                oguryInterstitialAd = new OguryInterstitialAd(context, adUnitId);
                // The campaign id is read from the server extras and the package name, and it must
                // be set before load() runs.
                OguryCustomCampaignIdLoader.extractAndSetCampaignId(oguryInterstitialAd, serverExtras, context.getApplicationContext().getPackageName());
                FadsKitComponent sdk = FadsKitComponent.Companion.getInstance();
                // Consent is applied only when the component exists; otherwise Ogury's current
                // consent state is left as it is.
                if (sdk != null)
                    OguryChoiceManagerExternal.setConsent(sdk.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), "CUSTOM");

                // The listener is registered before load() so that load results are not missed.
                oguryInterstitialAd.setListener(this);
                oguryInterstitialAd.load();
            } else {
                // A missing ad unit id is reported as INTERNAL_ERROR, while exceptions below are
                // reported as INTERSTITIAL_ADAPTER_FAILED.
                eventInterstitialListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            // The log includes both extras maps so that bad configuration can be traced.
            FadsLogger.Companion.log(
                    LogMessages.INTERSTITIAL_ADAPTER_FAILED.getText(),
                    this.getClass().getName(),
                    localExtras,
                    serverExtras
            );
            if (eventInterstitialListener != null)
                eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_ADAPTER_FAILED);
        }
    }

    @Override
    protected void showInterstitial() throws Exception {
        // If the ad is not ready, the call does nothing and no callback is sent.
        if (isReady()) {
            oguryInterstitialAd.show();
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

    @Override
    protected void onInvalidate() throws Exception {
        // Only the references are dropped; the Ogury ad object itself receives no call.
        oguryInterstitialAd = null;
        eventInterstitialListener = null;
    }

    @Override
    public void onAdClosed() {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onAdDisplayed() {
        if (eventInterstitialListener != null) {
            // A display is reported first as shown and then as an impression, in that order.
            eventInterstitialListener.onInterstitialShown();
            eventInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    public void onAdLoaded() {
        // callback when interstitial has been loaded and is ready to be displayed
        // ad is cached and ready to show
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialLoaded();
        } else {
            // No listener means the ad finished loading after invalidation, so it is recorded as a
            // skipped cached interstitial.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_interstitial_skip_cached",
                    "interstitial",
                    NetworkIdReader.parseLiidNetworkId(localExtras),
                    null
            );
        }
    }

    @Override
    public void onAdClicked() {
        // callback when interstitial has been clicked
        // user clicked to ad
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialClicked();
        }

    }

    @Override
    public void onAdError(OguryError oguryError) {
        // callback when interstitial is failed to load or display
        // error with loading the ad
        if (eventInterstitialListener != null) {
            // Load and display failures both reach the listener as LOAD_FAILED; only the error
            // code is logged.
            eventInterstitialListener.onInterstitialFailed(LogMessages.LOAD_FAILED);
        }
        if (oguryError != null)
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), oguryError.getErrorCode());
    }

}
