/*
 * Requests and shows an AdMob interstitial for the FadsKit interstitial flow. loadInterstitial
 * needs an "adUnitID" server extra; it builds an AdRequest with the shared consent extras and an
 * optional content URL, sets the process-wide request configuration's child-directed and under-age
 * tags from local extras, and calls InterstitialAd.load with the callback from initLoadListener.
 * That callback stores the ad and its response ID, attaches InterstitialAdContentListener and
 * reports to the listener; isReady turns true once the ad is stored. showInterstitial needs both
 * the ad and the load context, which it casts to Activity, and a dismissal reports back and calls
 * onInvalidate, which drops the ad, context and listener.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.Map;

public class GooglePlayServicesInterstitial extends FadsCustomEventInterstitial {
    public static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    public static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";
    public static final String CONTENT_URL_KEY = "contentUrl";
    private static final String ADAPTER_NAME = "GooglePlayServicesInterstitial";
    //<editor-fold desc="Private properties">
    private String mAdUnitId;
    private InterstitialAd mGoogleInterstitialAd;
    private Context mContext;
    private FadsCustomEventInterstitialListener mInterstitialListener;
    private Map<String, Object> localExtras = null;
    private InterstitialAdLoadCallback interstitialAdLoadCallback;
    private String responseId = null;
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration = new GooglePlayServicesAdapterConfiguration();
    //</editor-fold>

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        // Only the ad unit ID is required; any other server extras are ignored.
        return serverExtras.containsKey("adUnitID");
    }

    /**
     * Convert AdMob error codes to adapter error codes.
     */
    private LogMessages getFadsErrorCode(final LoadAdError adError) {
        // A null error and any code not listed below stay UNSPECIFIED; for example
        // ERROR_CODE_NO_FILL becomes NO_FILL and ERROR_CODE_INVALID_REQUEST becomes
        // ADAPTER_CONFIGURATION_ERROR.
        LogMessages adapterErrorCode = LogMessages.UNSPECIFIED;
        if (adError == null) return adapterErrorCode;
        switch (adError.getCode()) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                adapterErrorCode = LogMessages.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                adapterErrorCode = LogMessages.ADAPTER_CONFIGURATION_ERROR;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                adapterErrorCode = LogMessages.NO_CONNECTION;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                adapterErrorCode = LogMessages.NO_FILL;
                break;
        }
        return adapterErrorCode;
    }

    private InterstitialAdLoadCallback initLoadListener() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The content callback is attached as soon as the ad arrives, so every show,
                // impression and dismissal event reaches InterstitialAdContentListener.
                mGoogleInterstitialAd = interstitialAd;
                mGoogleInterstitialAd.setFullScreenContentCallback(new InterstitialAdContentListener());
                if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.getResponseInfo() != null && mGoogleInterstitialAd.getResponseInfo().getResponseId() != null)
                    responseId = mGoogleInterstitialAd.getResponseInfo().getResponseId();
                // A null listener means the adapter was invalidated before the load returned; the
                // ad is still stored, so isReady becomes true, and a skip analytics event is sent
                // with the liid read from localExtras.
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded();
                } else
                    AnalyticsEvents.Companion.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), responseId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Unlike the banner, the AdMob error code is mapped to a FadsKit code through
                // getFadsErrorCode.
                if (mInterstitialListener != null)
                    mInterstitialListener.onInterstitialFailed(getFadsErrorCode(loadAdError));
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), loadAdError.getMessage());
            }
        };
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    /**
     * Checks the current status of the GooglePlayServicesInterstitial ad.
     *
     * @return Will return {@code true} once the ad has been cached and is ready to be shown.
     */
    @Override
    protected boolean isReady() {
        // Stays true from a successful load until onInvalidate, so an ad that has been shown but
        // not yet dismissed still counts as ready.
        return mGoogleInterstitialAd != null;
    }

    /**
     * Requests an interstitial ad.
     */
    @Override
    protected void loadInterstitial(final Context context,
                                    final FadsCustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras,
                                    final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        mContext = context;
        mInterstitialListener = customEventInterstitialListener;
        // A missing ad unit ID is reported as ADAPTER_CONFIGURATION_ERROR before any request or
        // configuration is built.
        if (!extrasAreValid(serverExtras)) {
            mInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mAdUnitId = serverExtras.get("adUnitID");

        String contentUrl = "";
        // These defaults apply only when localExtras is empty; when it is not empty, a missing key
        // gives null. With empty extras both tags are sent as FALSE, while extras that hold only a
        // contentUrl send both tags as UNSPECIFIED.
        Boolean taggedForChildDirectedTreatment = false;
        Boolean taggedForUnderAgeOfConsent = false;
        final AdRequest.Builder builder = new AdRequest.Builder();

        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(builder);
        GooglePlayServicesAdapterConfiguration.forwardRdpIfSet(builder);
        if (!localExtras.isEmpty()) {
            contentUrl = (String) localExtras.get(CONTENT_URL_KEY);
            taggedForChildDirectedTreatment = (Boolean) localExtras.get(TAG_FOR_CHILD_DIRECTED_KEY);
            taggedForUnderAgeOfConsent = (Boolean) localExtras.get(TAG_FOR_UNDER_AGE_OF_CONSENT_KEY);
        }

        if (!TextUtils.isEmpty(contentUrl))
            builder.setContentUrl(contentUrl);

        final AdRequest adRequest = builder.build();

        // MobileAds.setRequestConfiguration sets a global configuration, so these tags also apply
        // to later AdMob requests in the process and not only to this one.
        RequestConfiguration.Builder requestConfigBuilder = new RequestConfiguration.Builder();

        if (!TextUtils.isEmpty("")) {
            requestConfigBuilder.setTestDeviceIds(Collections.singletonList(""));
        }
        // Each Boolean maps to three outcomes: true gives TRUE, false gives FALSE and null gives
        // UNSPECIFIED.
        if (taggedForChildDirectedTreatment != null) {
            if (taggedForChildDirectedTreatment) {
                requestConfigBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            } else {
                requestConfigBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            }
        } else {
            requestConfigBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }
        if (taggedForUnderAgeOfConsent != null) {
            if (taggedForUnderAgeOfConsent) {
                requestConfigBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
            } else {
                requestConfigBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            }
        } else {
            requestConfigBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }

        // Set before InterstitialAd.load so that this load already uses the new tags.
        MobileAds.setRequestConfiguration(requestConfigBuilder.build());

        try {
            // The callback is kept in a field, so the adapter holds a reference to it for as long
            // as the load runs.
            interstitialAdLoadCallback = initLoadListener();
            InterstitialAd.load(context, mAdUnitId, adRequest, interstitialAdLoadCallback);
        } catch (Exception e) {
            if (mInterstitialListener != null)
                mInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // The ad is only dereferenced here, not destroyed, and isReady turns false.
        if (mGoogleInterstitialAd != null) {
            mGoogleInterstitialAd = null;
        }
        mContext = null;
        mInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() {
        // The context saved by loadInterstitial is cast to Activity for show; the stored ad is not
        // cleared until it is dismissed.
        if (mGoogleInterstitialAd != null && mContext != null) {
            mGoogleInterstitialAd.show((Activity) mContext);
            return;
        }
        // Reached when no ad has loaded or after onInvalidate cleared the ad or the context; it is
        // reported as SHOW_FAILED.
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
        }
    }

    @Override
    protected String getCreativeId() {
        return responseId;
    }

    //<editor-fold desc="AdMob InterstitialAdContentListener">

    /**
     * AdMob InterstitialAdContentListener
     */
    private class InterstitialAdContentListener extends FullScreenContentCallback {
        @Override
        public void onAdImpression() {
            // Impressions are reported apart from onInterstitialShown, which follows the
            // full-screen display.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A show failure is reported as SHOW_FAILED but leaves the stored ad in place, so
            // isReady stays true.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // The adapter is invalidated only while a listener is present; after an earlier
            // onInvalidate a dismissal does nothing.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
                onInvalidate();
            }
        }
    }
    //</editor-fold>
}
