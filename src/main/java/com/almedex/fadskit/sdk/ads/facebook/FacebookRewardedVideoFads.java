/*
 * Adapts the Audience Network rewarded video ad to the kit's custom-event rewarded video contract.
 * SDK initialization is guarded by a per-instance atomic flag. loadWithSdkInitialized builds a
 * RewardedVideoAd from the server-supplied placement id, attaches a bid payload when local extras
 * carry a BiddingDataModel, and registers this object as the ad listener. SDK callbacks are
 * forwarded to a weakly held kit listener, and a one-hour handler timer started on each load
 * reports expiry and tears the ad down. loadBidding separately refreshes a bidder token before
 * creating a bidder on the kit's task executor, and onInvalidate releases the ad, listener and
 * bidding state.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.JsonUtils;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.banner.util.Task;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.almedex.fadskit.sdk.logs.LogMessages.*;

public class FacebookRewardedVideoFads extends FadsCustomEventRewardedVideo implements RewardedVideoAdExtendedListener {

    private final String ADAPTER_NAME = FacebookRewardedVideoFads.class.getSimpleName();
    /**
     * 3600 * 1000 = 3,600,000 ms, the delay between a successful load and the expiration callback.
     */
    private static final int ONE_HOURS_MILLIS = 3600 * 1000;
    /**
     * Instance field, so each adapter object runs the SDK initialization at most once.
     */
    private AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    private RewardedVideoAd mRewardedVideoAd = null;
    private String mPlacementId = "";
    /**
     * Held weakly so the adapter does not keep the listener alive; every forwarding callback
     * checks both the reference and its referent, and onInvalidate nulls the reference.
     */
    private WeakReference<FadsRewardedVideoListener> listener = null;
    private BiddingDataModel biddingDataModel = null;
    private Map<String, Object> localExtras = null;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the adapter, and the expiration runnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted one hour after a load and cancelled by an impression, an error, a newer load or
     * invalidation. If the listener is already gone when it fires, nothing is reported and the ad
     * is not destroyed.
     */
    private Runnable mAdExpiration = new Runnable() {
        @Override
        public void run() {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedExpired();
                onInvalidate();
            }
        }
    };


    private void cancelExpirationTimer() {
        mHandler.removeCallbacks(mAdExpiration);
    }

    @Override
    protected BiddingDataModel biddingDataModel() {
        return biddingDataModel;
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity,
                                            final Map<String, Object> launcherExtras,
                                            final Map<String, String> serverExtras) {
        final boolean checkAndInitializeSdk;
        // getAndSet returns the previous value, so only the first call sees false, initializes the
        // SDK and returns true; every later call returns false.
        checkAndInitializeSdk = !sIsInitialized.getAndSet(true);
        if (checkAndInitializeSdk) {
            AudienceNetworkAds.initialize(launcherActivity);
        }
        return checkAndInitializeSdk;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Ready only when an ad object exists, has finished loading and the SDK has not
        // invalidated it.
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded() && !mRewardedVideoAd.isAdInvalidated();
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }


    @Override
    protected void loadBidding(final FadsRewardedVideoListener listener, final Map<String, Object> extras, final Map<String, String> serverExtras) throws Exception {
        try {
            final String appId = serverExtras.get("appId");
            final String placementId = serverExtras.get("placementId");
            // An absent key gives false, "1" gives true and any other integer gives false. A
            // non-numeric value throws NumberFormatException, which the catch below reports as a
            // bidding error.
            final boolean isTestMode = serverExtras.containsKey("isTest") ?
                    Integer.parseInt(serverExtras.get("isTest")) == 1 : false;
            final FadsKitComponent serviceLocator = FadsKitComponent.Companion.getInstance();
            // Without a component or an activity the method returns silently and the listener
            // receives no callback.
            if (serviceLocator == null || serviceLocator.getActivity() == null) {
                return;
            }
            // Bidder creation waits for the token refresh, then moves to the kit's task executor
            // wrapped in runSafely. The catch below covers only failures raised before
            // refreshBidderToken returns, not failures inside these tasks.
            FacebookBidding.refreshBidderToken(serviceLocator.getActivity(),
                    new Task() {
                        @Override
                        public void run() {
                            if (serviceLocator != null) {
                                serviceLocator.getTaskExecutor().execute(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        JsonUtils.runSafely(new Function0<Object>() {
                                            @Override
                                            public Object invoke() {
                                                FacebookBidding.createFbBidderReward(listener,
                                                        FacebookAdBidFormat.REWARDED_VIDEO,
                                                        appId,
                                                        placementId,
                                                        NetworkIdReader.parseLiidNetworkId(extras),
                                                        isTestMode);
                                                return Unit.INSTANCE;
                                            }
                                        });
                                        return Unit.INSTANCE;
                                    }
                                });
                            }
                        }
                    });

        } catch (Throwable error) {
            if (listener != null) {
                listener.onBiddingError(BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR,
                        error.getLocalizedMessage());
            }
            FadsLogger.Companion.log(BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(),
                    error.getLocalizedMessage());
        }
    }


    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          final FadsRewardedVideoListener listener,
                                          Map<String, Object> localExtras,
                                          final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.listener = new WeakReference<>(listener);
        // The assignment inside the condition overwrites mPlacementId even when the result is
        // empty. When no usable id arrives, mRewardedVideoAd keeps whatever ad an earlier load
        // left there, and that ad is loaded again.
        if (!serverExtras.isEmpty() && !TextUtils.isEmpty((mPlacementId = serverExtras.get("placementId")))) {
            mRewardedVideoAd = new RewardedVideoAd(activity, mPlacementId);
        }
        if (mRewardedVideoAd != null) {
            final String bidPayload;
            // The model is kept in the field so that notifyBidderLoss can report on it later; the
            // payload comes from its bid notification.
            if (localExtras.containsKey("bid_data_model") && localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                biddingDataModel = (BiddingDataModel) localExtras.get("bid_data_model");
                bidPayload = biddingDataModel != null && biddingDataModel.getBidWithNotification() != null ?
                        biddingDataModel.getBidWithNotification().getPayload() : null;
            } else {
                bidPayload = null;
            }

            final RewardedVideoAd.RewardedVideoAdLoadConfigBuilder rewardedVideoAdLoadConfigBuilder = mRewardedVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(FacebookRewardedVideoFads.this);
            // A non-empty payload loads the ad against the bid, otherwise a plain load is made;
            // both branches log the payload, null in the plain case.
            if (!TextUtils.isEmpty(bidPayload)) {
                mRewardedVideoAd.loadAd(rewardedVideoAdLoadConfigBuilder.withBid(bidPayload).build());
                FadsLogger.Companion.log(BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), bidPayload);
            } else {
                mRewardedVideoAd.loadAd(rewardedVideoAdLoadConfigBuilder.build());
                FadsLogger.Companion.log(BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), null);
            }
        } else if (listener != null) {
            // No ad object could be built, so failure is reported immediately instead of waiting
            // for an SDK callback.
            listener.onRewardedVideoLoadFailure(LOAD_FAILED);
        }
    }

    @Override
    protected void notifyBidderLoss() {
        // The model is cleared only after a successful loss notification, so a repeated call does
        // nothing; if notifyLoss throws, the model is kept.
        if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
            try {
                this.biddingDataModel.getBidWithNotification().notifyLoss();
                FadsLogger.Companion.log(BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), this.biddingDataModel);
                biddingDataModel = null;
            } catch (Exception error) {
                FadsLogger.Companion.log(BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), error.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void notifyBidderWin(BiddingDataModel dataModel) {
        // Uses the model passed in, not the stored field, and leaves the field untouched.
        if (dataModel != null && dataModel.getBidWithNotification() != null) {
            try {
                dataModel.getBidWithNotification().notifyWin();
                FadsLogger.Companion.log(BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), dataModel);
            } catch (Exception error) {
                FadsLogger.Companion.log(BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), error.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoClicked();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Cancelling before posting keeps a single pending expiration, one hour after the latest
        // load.
        cancelExpirationTimer();
        mHandler.postDelayed(mAdExpiration, ONE_HOURS_MILLIS);
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoLoadSuccess();
        } else {
            AnalyticsEvents.Companion.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
        FadsLogger.Companion.log(REWARDED_CACHED.getText(), this.getClass().getName(), listener);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // A failed load has nothing to expire, so any pending timer is dropped.
        cancelExpirationTimer();
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoLoadFailure(LOAD_FAILED);
        }
        if (error != null) {
            FadsLogger.Companion.log(REWARDED_LOAD_FAILED.getText(), error.getErrorMessage());
        }
    }

    @Override
    protected void onInvalidate() {
        // The timer is cancelled first so expiration cannot fire for a destroyed ad, and the
        // listener is cleared so later SDK callbacks are dropped.
        cancelExpirationTimer();
        listener = null;
        FacebookBidding.setRewardedVideoListener(null);
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
        biddingDataModel = null;
    }

    @Override
    protected void onInvalidateBidding() {
        // Only detaches the bidding listener; the loaded ad and its timer stay in place.
        FacebookBidding.setRewardedVideoListener(null);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Once an impression is logged the shown ad no longer needs to expire, so the timer is
        // stopped.
        cancelExpirationTimer();
        FadsLogger.Companion.log(ADAPTER_NAME + " onLoggingImpression: " + SHOW_SUCCESS);
    }

    @Override
    public void onRewardedVideoActivityDestroyed() {

    }

    @Override
    public void onRewardedVideoClosed() {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoCompleted();
        }
    }

    @Override
    protected void showVideo() {
        // The started callback goes out before show is called; the log afterwards records
        // availability as it stands after that call.
        if (mRewardedVideoAd != null && hasVideoAvailable()) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoStarted();
            }
            mRewardedVideoAd.show();
        }
        FadsLogger.Companion.log(REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(),
                hasVideoAvailable());
    }

    @Override
    protected String getCreativeId() {
        // This adapter reports no creative id, revenue or reward details; all four getters return
        // null.
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return null;
    }


}
