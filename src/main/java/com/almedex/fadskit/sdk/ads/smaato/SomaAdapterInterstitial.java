/*
 * Adapts the Smaato interstitial SDK to the FadsKit custom-event interstitial contract.
 * loadInterstitial initialises the SDK, validates the context and server extras, then starts an
 * asynchronous load. The SDK reports results through the inner InterstitialEventListener, which
 * stores the loaded ad in a shared field and forwards each event to the mediation listener.
 * isReady and showInterstitial read that field, and onInvalidate clears it and the listener so
 * later SDK callbacks are dropped.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;
import java.util.TreeMap;

public class SomaAdapterInterstitial extends FadsCustomEventInterstitial {
    /**
     * Set only by InterstitialEventListener.onAdLoaded; it stays null until a load succeeds and
     * becomes null again after onInvalidate.
     */
    private InterstitialAd interstitial;
    private FadsCustomEventInterstitialListener customEventInterstitialListener;
    private static final String TAG = "SomaMopubAdapterInterstitial";
    /**
     * Taken from the load context and later passed to showAd; a non-Activity context leaves it
     * null and ends the load.
     */
    private Activity activityContext = null;

    /**
     * Ready requires both an ad handed over by the SDK and the SDK still reporting it presentable.
     */
    @Override
    protected boolean isReady() {
        return interstitial != null && interstitial.isAvailableForPresentation();
    }

    @Override
    protected void loadInterstitial(Context context, FadsCustomEventInterstitialListener
            customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        try {
            // The SDK is initialised on every load, before any context or ad space check. The
            // publisherId is read from the original, case-sensitive map and round-tripped through
            // Long, so "00123" becomes "123". A missing or non-numeric value throws and lands in
            // the catch below.
            SmaatoSdk.init((Application) context.getApplicationContext(),
                    String.valueOf(Long.parseLong(serverExtras.get("publisherId"))));
            InterstitialEventListener interstitialEventListener = new InterstitialEventListener();
            // Keys might be lower or upper case
            Map<String, String> caseInsensitiveServerExtras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveServerExtras.putAll(serverExtras);
            // A non-Activity context fails the load at once with ADAPTER_CONFIGURATION_ERROR,
            // because showing needs an Activity.
            if (context instanceof Activity) {
                activityContext = (Activity) context;
            } else {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            // The lookup goes through the case-insensitive copy, so "adspaceid" or "ADSPACEID"
            // also match; a null or empty value fails the load.
            String adSpaceId = caseInsensitiveServerExtras.get("adSpaceId");
            if (TextUtils.isEmpty(adSpaceId)) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            // The second copy is Object-valued only to feed the instanceof check; it is also
            // case-insensitive, so any casing of sma_ub_unique_id is found.
            Map<String, Object> tmpMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            tmpMap.putAll(serverExtras);
            final AdRequestParams.Builder adRequestParamsBuilder = AdRequestParams.builder();
            final Object UB_UNIQUE_ID = tmpMap.get("sma_ub_unique_id");
            // A missing key gives null, which fails instanceof, so the parameter is simply left
            // unset.
            if (UB_UNIQUE_ID instanceof String) {
                adRequestParamsBuilder.setUBUniqueId((String) UB_UNIQUE_ID);
            }
            // The outcome is delivered later on interstitialEventListener; nothing is stored here.
            Interstitial.loadAd(adSpaceId, interstitialEventListener, adRequestParamsBuilder.build());
        } catch (Exception e) {
            // Any exception thrown during setup, such as the publisherId parse, is reported as a
            // configuration error.
            customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * This drops references without destroying the ad. Once the listener is null, every
     * Objects.onNotNull in the event listener skips, so late SDK callbacks go nowhere.
     */
    @Override
    protected void onInvalidate() {
        if (interstitial != null) {
            interstitial = null;
        }
        customEventInterstitialListener = null;
        activityContext = null;
    }

    /**
     * The ad is shown only when an Activity was captured and the ad is still presentable;
     * otherwise the call does nothing and no callback is sent.
     */
    @Override
    protected void showInterstitial() {
        if (activityContext != null && interstitial.isAvailableForPresentation()) {
            interstitial.showAd(activityContext);
        }
    }


    /**
     * Translates each SDK event into the matching mediation listener call, always reading the
     * current listener field so that invalidation takes effect.
     */
    private class InterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(final InterstitialAd interstitialAd) {
            // The ad is stored before notifying, so isReady and showInterstitial already see it
            // when onInterstitialLoaded runs.
            interstitial = interstitialAd;
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialLoaded);
        }

        @Override
        public final void onAdFailedToLoad(final InterstitialRequestError interstitialRequestError) {
            Objects.onNotNull(customEventInterstitialListener,
                    failedCustomEventInterstitialListener -> failedCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED));
        }

        @Override
        public final void onAdOpened(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialShown);
        }

        @Override
        public final void onAdImpression(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialImpression);
        }

        @Override
        public final void onAdClosed(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialDismissed);
        }

        @Override
        public final void onAdClicked(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialClicked);
        }

        /**
         * Expiry is reported as a failure with AD_IS_EXPIRED; the stored ad reference is kept.
         */
        @Override
        public final void onAdTTLExpired(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, eventListener -> eventListener.onInterstitialFailed(LogMessages.AD_IS_EXPIRED));
        }

        @Override
        public final void onAdError(final InterstitialAd interstitialAd, final InterstitialError interstitialError) {
            Objects.onNotNull(customEventInterstitialListener, failedCustomEventInterstitialListener -> failedCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR));
            // The SDK error name is logged even when no listener remains to receive the failure.
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), interstitialError.name());
        }
    }

    /**
     * This adapter has no creative id to report.
     */
    @Override
    protected String getCreativeId() {
        return null;
    }

    /**
     * No revenue value is available from this adapter.
     */
    @Override
    protected String getRevenue() {
        return null;
    }
}
