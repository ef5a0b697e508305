/*
 * Adapts Pangle rewarded video ads to the FadsKit rewarded-video contract. loadWithSdkInitialized
 * builds an AdSlot from the placement ID, a user ID and an optional bidding model, then requests
 * the ad through TTAdNative. mLoadRewardVideoAdListener stores the ad and sets mIsLoaded, which
 * hasVideoAvailable and showVideo check. showVideo attaches mRewardAdInteractionListener just
 * before showing. That listener forwards start, click, close, playback-error and
 * reward-verification events and records the reward values that the getters return. onInvalidate
 * drops the ad and the listener, so later SDK callbacks go nowhere.
 */
package com.almedex.fadskit.sdk.ads.pangle;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class PangleAdRewardedVideo extends FadsCustomEventRewardedVideo {

    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * Set true on a successful load and never reset here, so hasVideoAvailable also requires
     * mTTRewardVideoAd, which onInvalidate clears.
     */
    private boolean mIsLoaded;

    private FadsRewardedVideoListener fadsRewardedVideoListener;
    private String mPlacementId;
    private Map<String, Object> localExtras = new HashMap<>();
    private BiddingDataModel biddingDataModel = null;
    /**
     * Both reward fields stay null until onRewardVerify runs. They are then set even when the
     * reward is not verified.
     */
    private String rewardType = null;
    private String rewardAmount = null;
    private static final String ADAPTER_NAME = "PangleAdRewardedVideo";

    public PangleAdRewardedVideo() {        }

    @Override
    protected String getRewardAmount() {
        // Held as a String because onRewardVerify converts the SDK's int, for example 10 becomes
        // "10".
        return this.rewardAmount;
    }

    @Override
    protected String getRewardType() {
        return this.rewardType;
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // Always returns false and does no initialization; the SDK manager is taken from
        // PangleAdapterConfiguration at load time.
        return false;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return (this.mTTRewardVideoAd != null) && this.mIsLoaded;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, FadsRewardedVideoListener adsRewardedVideoListener, final Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = adsRewardedVideoListener;
        try {
            // If either extras map is null or empty, nothing is requested and the listener gets a
            // load failure.
            if (localExtras != null && !localExtras.isEmpty() && serverExtras != null && !serverExtras.isEmpty()) {
                TTAdManager ttAdManager = PangleAdapterConfiguration.getPangleSdkManager();

                TTAdNative ttAdNative = ttAdManager.createAdNative(activity.getApplicationContext());

                this.mPlacementId = serverExtras.get("placementId");

                // A missing or empty placementId fails with ADAPTER_CONFIGURATION_ERROR after the
                // ad native is created but before anything is requested.
                if (TextUtils.isEmpty(mPlacementId)) {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }

                // The user ID comes from "user_id_client" when that key is present. Otherwise it
                // is the component settings' getBannerManager value, or "" with no component. A
                // non-String under the key throws a ClassCastException, which the catch below
                // turns into REWARDED_REQUEST_ERROR.
                String userId = "";
                if (this.localExtras.containsKey("user_id_client")) {
                    userId = (String) this.localExtras.get("user_id_client");
                }else{
                    FadsKitComponent component = FadsKitComponent.Companion.getInstanceIfSet();
                    userId =  component != null ? component.getSettings().getBannerManager() : "";
                }

                // biddingDataModel is not cleared between loads, so a load without this key keeps
                // the previous model.
                if (this.localExtras.containsKey("bid_data_model") && this.localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                    this.biddingDataModel = (BiddingDataModel) this.localExtras.get("bid_data_model");
                }

                AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
                adSlotBuilder.setCodeId(mPlacementId);
                adSlotBuilder.setImageAcceptedSize(1080, 1920);
                adSlotBuilder.setUserID(userId);
                if (this.biddingDataModel != null && !this.biddingDataModel.getBiddingValues().isEmpty()) {
                    // the bid flag is set only when bidding values are present
                    adSlotBuilder.withBid("");
                }

                // The outcome arrives asynchronously in mLoadRewardVideoAdListener.
                ttAdNative.loadRewardVideoAd(adSlotBuilder.build(), mLoadRewardVideoAdListener);
            } else if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        } catch (Exception ex) {
            // Any exception during setup or the request is logged and reported as
            // REWARDED_REQUEST_ERROR.
            FadsLogger.Companion.logError(ADAPTER_NAME, " error Pangle: " + ex.getLocalizedMessage());
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd = null;
        }
        fadsRewardedVideoListener = null;
    }

    @Override
    protected void showVideo() {
        FadsKitComponent adsKitComponent = FadsKitComponent.Companion.getInstanceIfSet();
        // The activity comes from the FadsKitComponent singleton rather than the activity passed
        // at load.
        if (hasVideoAvailable() && adsKitComponent != null && adsKitComponent.getActivity() != null) {
            // The interaction listener is attached only here, so reward and close events depend on
            // showing through this method.
            mTTRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            mTTRewardVideoAd.showRewardVideoAd(adsKitComponent.getActivity());
        } else {
            final FadsRewardedVideoListener listener = fadsRewardedVideoListener;
            if (listener != null) {
                // Show failures are reported through the load-failure callback, with
                // VIDEO_PLAYBACK_ERROR.
                listener.onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);
            }

        }
    }

    @Override
    protected String getCreativeId() { return null; }

    @Override
    protected String getRevenue() {  return null; }

    private TTAdNative.RewardVideoAdListener mLoadRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.INTERSTITIAL_ADAPTER_FAILED);
            }
            // Logged with the REWARDED_LOAD_FAILED text as the tag and the SDK message as the
            // body.
            FadsLogger.Companion.logError(LogMessages.REWARDED_LOAD_FAILED.getText(), message);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            if (ad != null) {
                mIsLoaded = true;
                mTTRewardVideoAd = ad;

                if (fadsRewardedVideoListener != null) {
                    fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
                }
            } else {
                if (fadsRewardedVideoListener != null) {
                    // A success callback carrying a null ad is treated as LOAD_FAILED.
                    fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
                }
            }
        }

        @Override
        public void onRewardVideoCached() {
        }
    };

    private TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() {
            if (fadsRewardedVideoListener != null) {
                // The SDK's show event is reported as the video having started.
                fadsRewardedVideoListener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoClosed();
            }
        }

        @Override
        public void onVideoComplete() { }

        @Override
        public void onVideoError() {
            if (fadsRewardedVideoListener != null) {
                // A playback error during showing reaches the caller as a load failure with
                // VIDEO_PLAYBACK_ERROR.
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            // The values are stored before the verification check. For example, amount 5 with name
            // "gold" makes the getters return "5" and "gold" even if verification then fails.
            PangleAdRewardedVideo.this.rewardAmount = String.valueOf(rewardAmount);
            PangleAdRewardedVideo.this.rewardType = rewardName;

            // An unverified reward is only logged; onRewardedVideoCompleted is not called.
            if (!rewardVerify) {
                FadsLogger.Companion.logError(ADAPTER_NAME, "reward not verified: " + errorCode + " " + errorMsg);
                return;
            }

            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onSkippedVideo() { }
    };

}
