/*
 * Adapts the Smaato interstitial SDK to the FadsKit custom-event interstitial contract.
 * loadInterstitial requires a current Activity from the FadsKitComponent singleton and an Activity
 * load context, reads the ad space id case-insensitively, then starts an asynchronous load without
 * calling SmaatoSdk.init. The inner InterstitialEventListener stores the loaded ad in a shared
 * field and forwards SDK events to the mediation listener. isReady and showInterstitial read that
 * field. onInvalidate clears the ad, the Activity and the listener, but keeps localExtras for the
 * skip-cached analytics event.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;
import java.util.TreeMap;

public class SomaMultiFormatInterstitialAdapter extends FadsCustomEventInterstitial {
    /**
     * Assigned only in onAdLoaded; it is null before a successful load and after onInvalidate.
     */
    private InterstitialAd multiFormatInterstitial;
    private FadsCustomEventInterstitialListener customEventInterstitialListener;
    private static final String TAG = "SomaMopubMultiFormatInterstitialAdapter";
    private Activity activityContext = null;
    /**
     * Kept after onInvalidate so a late onAdLoaded can still derive the liid for its analytics
     * event.
     */
    private Map<String, Object> localExtras = null;

    /**
     * Applies sma_ub_unique_id only when it is a String; the case-insensitive map accepts any
     * casing of the key.
     */
    private AdRequestParams buildAdRequestParams(Map<String, Object> tmpMap) {
        final AdRequestParams.Builder adRequestParamsBuilder = AdRequestParams.builder();
        final Object UB_UNIQUE_ID = tmpMap.get("sma_ub_unique_id");
        if (UB_UNIQUE_ID instanceof String) {
            adRequestParamsBuilder.setUBUniqueId((String) UB_UNIQUE_ID);
        }
        return adRequestParamsBuilder.build();
    }

    /**
     * Ready needs both a stored ad and the SDK's presentability check to pass.
     */
    @Override
    protected boolean isReady() {
        return multiFormatInterstitial != null && multiFormatInterstitial.isAvailableForPresentation();
    }

    @Override
    protected void loadInterstitial(Context context, FadsCustomEventInterstitialListener
            customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The listener is saved first, so the silent early returns below still leave it set for
        // later callbacks.
        try {
            this.localExtras = localExtras;
            this.customEventInterstitialListener = customEventInterstitialListener;
            FadsKitComponent container = FadsKitComponent.Companion.getInstance();
            // Without a component or a current Activity, the load ends without notifying the
            // listener. That Activity only gates the load; the one used for showing comes from
            // context.
            if (container == null) return;
            Activity activity = container.getActivity();
            if (activity == null) return;

            final Map<String, Object> caseInsensitiveServerExtras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveServerExtras.putAll(serverExtras);
            // A non-Activity context is reported as UNSPECIFIED, unlike the other setup failures
            // here.
            if (context instanceof Activity) {
                activityContext = (Activity) context;
            } else {
                if(customEventInterstitialListener != null) {
                    customEventInterstitialListener.onInterstitialFailed(LogMessages.UNSPECIFIED);
                }
                return;
            }
            InterstitialEventListener interstitialEventListener = new InterstitialEventListener();
            String adSpaceId = (String) caseInsensitiveServerExtras.get("adSpaceId");
            // A null or empty ad space id fails the load with ADAPTER_CONFIGURATION_ERROR.
            if (TextUtils.isEmpty(adSpaceId)) {
                if(customEventInterstitialListener != null) {
                    customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }
            final AdRequestParams adRequestParams = buildAdRequestParams(caseInsensitiveServerExtras);
            // The result arrives asynchronously through interstitialEventListener.
            Interstitial.loadAd(adSpaceId, interstitialEventListener, adRequestParams);
        } catch (Exception e) {
            // Any exception during setup is reported as a configuration error when a listener is
            // present.
            if(customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    /**
     * References are dropped without calling anything on the ad, and localExtras is left intact.
     */
    @Override
    protected void onInvalidate() {
        if (multiFormatInterstitial != null) {
            multiFormatInterstitial = null;
        }
        activityContext = null;
        customEventInterstitialListener = null;
    }

    /**
     * This checks only that an ad and an Activity exist, not isAvailableForPresentation. When
     * either is missing, it reports ADAPTER_CONFIGURATION_ERROR instead of showing.
     */
    @Override
    protected void showInterstitial() throws Exception {
        if (multiFormatInterstitial != null && activityContext != null) {
            multiFormatInterstitial.showAd(activityContext);
        } else {
            if(customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private class InterstitialEventListener implements EventListener {

        /**
         * The ad is stored before notifying, so isReady works inside onInterstitialLoaded. If the
         * listener was cleared, a skip event tagged with the liid from localExtras is sent
         * instead.
         */
        @Override
        public final void onAdLoaded(final InterstitialAd interstitialAd) {
            multiFormatInterstitial = interstitialAd;
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialLoaded);
            if(customEventInterstitialListener == null) {
                AnalyticsEvents.instance.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
            }
        }

        @Override
        public final void onAdFailedToLoad(final InterstitialRequestError interstitialRequestError) {
            Objects.onNotNull(customEventInterstitialListener, eventListener -> eventListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR));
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
         * Expiry is reported as AD_IS_EXPIRED while the ad reference stays stored; isReady then
         * depends on the SDK's presentability check.
         */
        @Override
        public final void onAdTTLExpired(final InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, eventListener -> eventListener.onInterstitialFailed(LogMessages.AD_IS_EXPIRED));
        }

        /**
         * Display errors are reported as INTERNAL_ERROR without logging the SDK error.
         */
        @Override
        public final void onAdError(final InterstitialAd interstitialAd, final InterstitialError interstitialError) {
            Objects.onNotNull(customEventInterstitialListener, eventListener -> eventListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR));
        }
    }


    /**
     * No creative id is reported by this adapter.
     */
    @Override
    protected String getCreativeId() {
        return null;
    }

    /**
     * No revenue value is reported by this adapter.
     */
    @Override
    protected String getRevenue() {
        return null;
    }
}
