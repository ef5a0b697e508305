/*
 * Adapts Audience Network interstitial ads to the SDK's custom interstitial contract through two
 * entry points. loadBidding refreshes a bidder token and then, on the component's task executor,
 * asks FacebookBidding for a bid. loadInterstitial creates the InterstitialAd and loads it, using
 * the bid payload from localExtras when one is present. The instance registers itself as the ad's
 * listener, so Audience Network callbacks pass through its load, error, display, click and
 * impression methods to the stored SDK listener. A loaded ad expires through a one-hour Handler
 * timer, and onInvalidate drops the listener and destroys the ad.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.JsonUtils;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.banner.util.Task;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FacebookInterstitial extends FadsCustomEventInterstitial implements InterstitialAdExtendedListener {

    /**
     * Static, so every instance shares it; getAdNetworkId reports whatever placement id the most
     * recent valid loadInterstitial stored, across all instances.
     */
    private static String mPlacementId;

    private InterstitialAd facebookInterstitial = null;

    private FadsCustomEventInterstitialListener mInterstitialListener = null;

    private final String ADAPTER_NAME = FacebookInterstitial.class.getSimpleName();

    /**
     * Despite the prefix, this is per instance, so AudienceNetworkAds.initialize runs on the first
     * loadInterstitial of each instance, and getAndSet makes later loads on the same instance skip
     * it.
     */
    private AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    private BiddingDataModel biddingDataModel = null;
    private Map<String, Object> localExtras = null;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the instance must
     * be created on a thread that has one, and the expiration runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private FacebookAdapterConfiguration mFacebookAdapterConfiguration = new FacebookAdapterConfiguration();

    @Override
    protected BiddingDataModel biddingDataModel() {
        return biddingDataModel;
    }

    @Override
    protected boolean isReady() {
        // True only once an ad object exists and reports loaded; unlike showInterstitial, it does
        // not consult isAdInvalidated.
        return facebookInterstitial != null && facebookInterstitial.isAdLoaded();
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
     * These callbacks of the extended listener interface are left as no-ops by this interstitial
     * adapter.
     */
    @Override
    public void onInterstitialActivityDestroyed() {

    }

    @Override
    public void onRewardedAdCompleted() {

    }

    @Override
    public void onRewardedAdServerFailed() {

    }

    @Override
    public void onRewardedAdServerSucceeded() {

    }

    @Override
    protected void loadBidding(FadsCustomEventInterstitialListener listener,
                               Map<String, Object> localExtras,
                               Map<String, String> serverExtras) throws Exception {
        try {
            final String appId = serverExtras.get("appId");
            final String placementId = serverExtras.get("placementId");
            // isTest counts only when it is present and parses to exactly 1; a value such as
            // "true" makes parseInt throw, and the catch below turns that into a bidding error.
            final boolean isTestMode = serverExtras.containsKey("isTest") && Integer.parseInt(serverExtras.get("isTest")) == 1;
            FadsKitComponent component = FadsKitComponent.Companion.getInstance();
            // With no component or no activity, nothing further runs and the listener hears
            // nothing, neither a bid nor an error.
            if (component != null && component.getActivity() != null) {
                // Bidding waits for the bidder token refresh; its Task then hands bidder creation
                // to the component's task executor, wrapped in JsonUtils.runSafely, passing the
                // listener and the network id parsed from localExtras.
                FacebookBidding.refreshBidderToken(component.getActivity(), new Task() {
                    @Override
                    public void run() {
                        if (component != null) {
                            component.getTaskExecutor().execute(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    JsonUtils.runSafely(new Function0<Object>() {
                                        @Override
                                        public Object invoke() {
                                            FacebookBidding.createFbBidderInter(listener, FacebookAdBidFormat.INTERSTITIAL, appId,
                                                    placementId, NetworkIdReader.parseLiidNetworkId(localExtras), isTestMode);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                    return Unit.INSTANCE;
                                }
                            });
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onBiddingError(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR, throwable.getLocalizedMessage());
            }
            FadsLogger.INSTANCE.log(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(), throwable.getLocalizedMessage());
        }
    }

    @Override
    protected void loadInterstitial(Context context,
                                    FadsCustomEventInterstitialListener interstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Stored before validation so that the failure path below and every later Audience Network
        // callback reach this listener.
        this.localExtras = localExtras;
        mInterstitialListener = interstitialListener;

        if (!sIsInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }
        if (extrasAreValid(serverExtras)) {
            String placementId = mPlacementId = serverExtras.get("placementId");
            facebookInterstitial = new InterstitialAd(context, placementId);

            String adMarkup = null;

            // localExtras must be non-null here. A BiddingDataModel under bid_data_model is kept
            // for later win or loss notification, and its bid payload becomes the ad markup.
            if (localExtras.containsKey("bid_data_model")
                    && localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                biddingDataModel = ((BiddingDataModel) localExtras.get("bid_data_model"));
                if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
                    adMarkup = biddingDataModel.getBidWithNotification().getPayload();
                }
            }
            // Registering this object as the ad listener is what routes load and display events
            // into the callbacks below.
            InterstitialAd.InterstitialAdLoadConfigBuilder interstitialAdConfig = facebookInterstitial
                    .buildLoadAdConfig()
                    .withAdListener(this);

            // A null or empty payload falls back to a plain load without a bid; otherwise the ad
            // loads the bid's markup.
            if (!TextUtils.isEmpty(adMarkup)) {
                facebookInterstitial.loadAd(interstitialAdConfig.withBid(adMarkup).build());
                FadsLogger.INSTANCE.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), getClass().getName(), adMarkup);
            } else {
                facebookInterstitial.loadAd(interstitialAdConfig.build());
                FadsLogger.INSTANCE.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), getClass().getName(), null);
            }
        } else {
            // A missing or empty placementId is reported as no fill, and only when a listener is
            // present.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(LogMessages.NETWORK_NO_FILL);
                FadsLogger.INSTANCE.log(getAdNetworkId(), LogMessages.LOAD_FAILED, ADAPTER_NAME, LogMessages.NETWORK_NO_FILL.getText());
            }
        }
    }

    @Override
    protected void notifyBidderLoss() {
        // The stored model is cleared only after notifyLoss succeeds; if notifyLoss throws, the
        // model stays and only the error message is logged.
        if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
            try {
                biddingDataModel.getBidWithNotification().notifyLoss();
                FadsLogger.INSTANCE.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), biddingDataModel);
                biddingDataModel = null;
            } catch (Exception e) {
                FadsLogger.INSTANCE.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void notifyBidderWin(BiddingDataModel biddingDataModel) {
        if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
            try {
                biddingDataModel.getBidWithNotification().notifyWin();
                FadsLogger.INSTANCE.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), biddingDataModel);
            } catch (Exception e) {
                FadsLogger.INSTANCE.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        FadsLogger.INSTANCE.log(getAdNetworkId(), LogMessages.BANNER_NETWORK_ADAPTER_CLICKED, ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Any earlier timer is removed first, so each load leaves one pending expiration that
        // fires an hour later unless a show, an error or an invalidate cancels it.
        cancelExpirationTimer();
        mHandler.postDelayed(mAdExpiration, ONE_HOURS_MILLIS);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialLoaded();
            FadsLogger.INSTANCE.log(getAdNetworkId(), LogMessages.LOAD_SUCCESS, ADAPTER_NAME);
        } else {
            // A null listener, as after onInvalidate, means nobody waits for this ad, so the load
            // is only recorded as an analytics event.
            AnalyticsEvents.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial",
                    NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failed ad has nothing left to expire, so the pending timer is dropped before
        // reporting.
        cancelExpirationTimer();
        LogMessages sdkError;
        // Maps Audience Network error codes to SDK log messages.
        switch (adError.getErrorCode()) {
            case 1000:
                sdkError = LogMessages.NO_CONNECTION;
                break;
            case 1001:
                sdkError = LogMessages.NETWORK_NO_FILL;
                break;
            case 1002:
                sdkError = LogMessages.CANCELLED;
                break;
            case 2000:
                sdkError = LogMessages.SERVER_ERROR;
                break;
            case 2001:
                sdkError = LogMessages.INTERNAL_ERROR;
                break;
            case 2002:
                sdkError = LogMessages.VIDEO_CACHE_ERROR;
                break;
            case 2009:
                sdkError = LogMessages.NETWORK_TIMEOUT;
                break;
            case 2100:
                sdkError = LogMessages.VIDEO_PLAYBACK_ERROR;
                break;
            case 3001:
                sdkError = LogMessages.NETWORK_INVALID_STATE;
                break;
            default:
                sdkError = LogMessages.UNSPECIFIED;
                break;
        }

        // The mapped error is logged even when no listener is attached.
        FadsLogger.INSTANCE.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), sdkError);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(sdkError);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Stops the expiration so a displayed ad is not reported as expired while it is on screen.
        cancelExpirationTimer();
        FadsLogger.INSTANCE.log(getAdNetworkId(), LogMessages.SHOW_SUCCESS, ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        // Clearing the listener first keeps late callbacks, including onAdLoaded, from reaching
        // the SDK; destroy then releases the ad object.
        cancelExpirationTimer();
        mInterstitialListener = null;

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
            mInterstitialListener = null;
        }
    }

    @Override
    protected void onInvalidateBidding() {
        // Clears the interstitial listener set on FacebookBidding, which is separate from the
        // listener this adapter holds.
        FacebookBidding.setCustomEventInterstitialListener(null);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        FadsLogger.INSTANCE.log(getAdNetworkId(), "Facebook interstitial ad logged impression. ", ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    protected void showInterstitial() {
        FadsLogger.INSTANCE.log(getAdNetworkId(), LogMessages.SHOW_ATTEMPTED, ADAPTER_NAME);
        // Shows only a loaded ad that Audience Network has not invalidated; otherwise the failure
        // is routed through onError, which maps the error and notifies the listener, and only when
        // a listener exists.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            facebookInterstitial.show();
            // Also cancelled here, so the pending expiration is removed even before the display
            // callback arrives.
            cancelExpirationTimer();
        } else {
            if (mInterstitialListener != null) {
                onError(facebookInterstitial, AdError.INTERNAL_ERROR);
            }
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get("placementId");
        // Only a non-null, non-empty placementId passes; appId is not required on this path.
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Static, so it reads the shared placement id, which may come from another instance's load and
     * is null before any valid load.
     */
    private static String getAdNetworkId() {
        return mPlacementId;
    }

    private void cancelExpirationTimer() {
        mHandler.removeCallbacks(mAdExpiration);
    }

    // Reports the loaded ad as expired and releases it.
    private Runnable mAdExpiration = new Runnable() {
        @Override
        public void run() {
            // Acts only while a listener is attached; onInvalidate then clears that listener and
            // destroys the ad, so the expiry is reported at most once per load.
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialExpired();
                onInvalidate();
            }
        }
    };


    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the delay between a load and its expiration.
     */
    private static final int ONE_HOURS_MILLIS = 60 * 60 * 1000;
}
