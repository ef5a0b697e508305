/*
 * Adapts Pangle full-screen video ads to the FadsKit interstitial contract. loadInterstitial reads
 * the placement ID and an optional bidding model, builds an AdSlot and passes it to a new inner
 * loader, which requests the ad through TTAdNative. The loader's callbacks store the ad, set its
 * loaded flag and forward load, show, click and dismiss events to the outer
 * eventInterstitialListener. isReady and showInterstitial read that loader state, so a load
 * callback must arrive before a show can succeed. onInvalidate clears the loader and nulls the
 * listener, after which forwarded events are dropped.
 */
package com.almedex.fadskit.sdk.ads.pangle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.HashMap;
import java.util.Map;

public class PangleAdInterstitial extends FadsCustomEventInterstitial {

    /**
     * Replaced by each loadInterstitial call and null before the first one, which is why isReady
     * and showInterstitial null-check it.
     */
    private PangleAdInterstitialFullVideoLoader mFullVideoLoader;

    /**
     * Read directly by the inner loader's callbacks. It is set on each load and nulled by
     * onInvalidate, so every use null-checks it first.
     */
    private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener eventInterstitialListener;
    private String mPlacementId;
    /**
     * Overwritten with the caller's map on every load, so the initial empty map is seen only
     * before the first load.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    private BiddingDataModel biddingDataModel = null;
    private static final String ADAPTER_NAME = "PangleAdInterstitial";

    public PangleAdInterstitial() {
    }

    public String getAdNetworkId() {
        // Returns "" rather than null before any placement ID has been read.
        return mPlacementId == null ? "" : mPlacementId;
    }

    @Override
    protected boolean isReady() {
        // All three must hold: a loader exists, its load callback received a non-null ad, and
        // destroy has not cleared that ad.
        return mFullVideoLoader != null && mFullVideoLoader.mIsLoaded && mFullVideoLoader.mTTFullScreenVideoAd != null;
    }

    /**
     * Reads placementId from serverExtras and an optional BiddingDataModel from localExtras, then
     * starts a full-video load. Exceptions thrown here are caught, logged and
     * reported to the listener as a failure.
     */
    @Override
    protected void loadInterstitial(final Context context, final FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.eventInterstitialListener = customEventInterstitialListener;

        try {
            // When serverExtras is empty this check is skipped and mPlacementId keeps its earlier
            // value. An empty code ID is then rejected by loadAdFullVideoListener with
            // ADAPTER_CONFIGURATION_ERROR.
            if (serverExtras != null && !serverExtras.isEmpty()) {
                mPlacementId = serverExtras.get("placementId");
                if (TextUtils.isEmpty(mPlacementId)) {
                    FadsLogger.Companion.logError(ADAPTER_NAME, "Invalid Pangle placement ID. Failing ad request. Ensure the ad placement ID is valid on the dashboard.");
                    final FadsCustomEventInterstitial.FadsCustomEventInterstitialListener listener = eventInterstitialListener;
                    if (listener != null) {
                        listener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }
            }

            // The instanceof test also covers a key holding some other type. biddingDataModel is
            // never reset, so a later load without the key reuses the earlier model.
            if (this.localExtras.containsKey("bid_data_model") && this.localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                this.biddingDataModel = (BiddingDataModel) this.localExtras.get("bid_data_model");
            }

            TTAdManager ttAdManager = PangleAdapterConfiguration.getPangleSdkManager();
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(mPlacementId);

            // withBid is applied only when the model exists and its bidding values are non-empty;
            // an empty list leaves the slot as a plain request.
            if (biddingDataModel != null && !biddingDataModel.getBiddingValues().isEmpty()) {
                adSlotBuilder.withBid("");
            }
            adSlotBuilder.setImageAcceptedSize(1080, 1920);

            // A fresh loader per request means isReady and showInterstitial reflect only this
            // load's result.
            mFullVideoLoader = new PangleAdInterstitialFullVideoLoader(context);
            // The ad native is created from the application context; the loader keeps the given
            // context only for its non-null check.
            TTAdNative ttAnAdNative = ttAdManager.createAdNative(context.getApplicationContext());
            mFullVideoLoader.loadAdFullVideoListener(adSlotBuilder.build(), ttAnAdNative);
        } catch (Exception ex) {
            // Any exception thrown while building or issuing the request is logged and reported as
            // INTERSTITIAL_ADAPTER_FAILED instead of being thrown.
            FadsLogger.Companion.logError(ADAPTER_NAME, " error Pangle: " + ex.getLocalizedMessage());
            final FadsCustomEventInterstitial.FadsCustomEventInterstitialListener listener = eventInterstitialListener;
            if (listener != null) {
                listener.onInterstitialFailed(LogMessages.INTERSTITIAL_ADAPTER_FAILED);
            }
        }

    }

    @Override
    protected void onInvalidate() {
        if (mFullVideoLoader != null) {
            mFullVideoLoader.destroy();
        }
        // With the listener nulled, any SDK callback that still arrives is silently ignored.
        eventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() throws Exception {
        // The activity for showing comes from the FadsKitComponent singleton, not from the context
        // given at load. If the component or its activity is missing, the result is SHOW_FAILED.
        FadsKitComponent adsKitComponent = FadsKitComponent.Companion.getInstanceIfSet();
        if (mFullVideoLoader != null && adsKitComponent != null && adsKitComponent.getActivity() != null) {
            mFullVideoLoader.showFullVideo(adsKitComponent.getActivity());
        } else {
            final FadsCustomEventInterstitial.FadsCustomEventInterstitialListener listener = eventInterstitialListener;
            if (listener != null) {
                listener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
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
     * Non-static so its callbacks can reach the outer eventInterstitialListener.
     */
    public class PangleAdInterstitialFullVideoLoader {
        private TTFullScreenVideoAd mTTFullScreenVideoAd;
        private Context mContext;
        /**
         * Set true only when a non-null ad is delivered; nothing here resets it to false.
         */
        private boolean mIsLoaded;

        PangleAdInterstitialFullVideoLoader(Context context) {
            this.mContext = context;
        }

        public void destroy() {
            // With mContext null, a later loadAdFullVideoListener on this loader fails with
            // ADAPTER_CONFIGURATION_ERROR instead of requesting.
            this.mContext = null;
            this.mTTFullScreenVideoAd = null;
            this.mLoadFullVideoAdListener = null;
            this.mFullScreenVideoAdInteractionListener = null;
        }

        private TTAdNative.FullScreenVideoAdListener mLoadFullVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (eventInterstitialListener != null) {
                    eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_ADAPTER_FAILED);
                }
                // The tag is the INTERSTITIAL_LOAD_FAILED text and the body is the SDK message.
                // The numeric code is not logged.
                FadsLogger.Companion.logError(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (ad != null) {
                    mIsLoaded = true;
                    mTTFullScreenVideoAd = ad;
                    // The interaction listener is attached at load time, so show, click and close
                    // events are routed even though showFullVideo does not set it.
                    mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenVideoAdInteractionListener);
                    if (eventInterstitialListener != null) {
                        eventInterstitialListener.onInterstitialLoaded();
                    }
                } else {
                    if (eventInterstitialListener != null) {
                        // A success callback carrying a null ad is reported as SHOW_FAILED.
                        eventInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
                    }
                }
            }

            @Override
            public void onFullScreenVideoCached() {}
        };

        private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (eventInterstitialListener != null) {
                    // One SDK show event produces both a shown and an impression callback, in that
                    // order.
                    eventInterstitialListener.onInterstitialShown();
                    eventInterstitialListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (eventInterstitialListener != null) {
                    eventInterstitialListener.onInterstitialClicked();
                }
            }

            @Override
            public void onAdClose() {
                if (eventInterstitialListener != null) {
                    eventInterstitialListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        };

        void loadAdFullVideoListener(AdSlot adSlot, TTAdNative ttAdNative) {
            // An empty code ID fails here, for example on a first load with empty serverExtras,
            // where mPlacementId is still null.
            if (ttAdNative != null && this.mContext != null && adSlot != null && !TextUtils.isEmpty(adSlot.getCodeId())) {
                ttAdNative.loadFullScreenVideoAd(adSlot, mLoadFullVideoAdListener);
            } else if (eventInterstitialListener != null) {
                eventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }

        void showFullVideo(Activity activity) {
            // Showing before a successful load reports SHOW_FAILED instead of calling the SDK.
            if (mTTFullScreenVideoAd != null && mIsLoaded) {
                mTTFullScreenVideoAd.showFullScreenVideoAd(activity);
            } else if (eventInterstitialListener != null) {
                eventInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
        }
    }
}
