/*
 * Loads and shows a BidMachine rewarded ad for the kit's rewarded-video flow.
 * checkAndInitializeSdk only reports whether the SDK is already initialized; in this document
 * BidMachine.initialize is called only by the adapter configuration. loadWithSdkInitialized
 * creates a new RewardedAd with this object as its listener. SDK callbacks are mapped onto the kit
 * listener: impression becomes started, reward becomes completed, and expiry and show failure are
 * both reported as load failures with their own messages.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import io.bidmachine.BidMachine;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineRewarded extends FadsCustomEventRewardedVideo implements RewardedListener{
    /**
     * Set per load and cleared by onInvalidate; each callback checks it for null.
     */
    @Nullable private FadsRewardedVideoListener listener = null;
    @Nullable private RewardedAd rewardedAd = null;
    /**
     * Replaced by the load argument, which may be null; read only for the skip analytics event.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull FadsRewardedVideoListener listener, @Nullable Map<String, Object> localExtras, @Nullable Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.listener = listener;
        // A default request with no options set.
        RewardedRequest request = new RewardedRequest.Builder().build();
        this.rewardedAd = new RewardedAd(activity);
        // The listener is attached before load so that every callback reaches this object.
        rewardedAd.setListener(this);
        rewardedAd.load(request);
    }

    @Override
    protected void onInvalidate() {
        listener = null;
        if (rewardedAd!=null) rewardedAd.destroy();
    }

    @Override
    protected void showVideo() {
        // Show is attempted only when the SDK allows it; the log below runs either way.
        if (rewardedAd!=null && rewardedAd.canShow()) {
            rewardedAd.show();
        }

        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), listener);
    }

    @Override
    protected boolean hasVideoAvailable(){
        // Requires both a finished load and the SDK's canShow, so an ad that cannot be shown is
        // not offered.
        return rewardedAd!=null && rewardedAd.isLoaded() && rewardedAd.canShow();
    }

    @Override
    protected boolean isReady() {return hasVideoAvailable();}

    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardType() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Returns false while the SDK is not initialized; this method never starts the SDK.
        return BidMachine.isInitialized();
    }

    @Override
    public void onAdExpired(@NonNull RewardedAd rewardedAd) {
        // Expiry is sent through the load-failure callback with AD_IS_EXPIRED.
        if (listener !=null) listener.onRewardedVideoLoadFailure(LogMessages.AD_IS_EXPIRED);
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        if (listener !=null) listener.onRewardedVideoLoadSuccess();
        else {
            // With no listener, the finished load is recorded as a skip event with the parsed
            // network id.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_rewarded_skip_cached",
                    "rewarded",
                    NetworkIdReader.parseLiidNetworkId(localExtras),
                    null
            );
        }
        FadsLogger.Companion.log(LogMessages.REWARDED_CACHED.getText(), this.getClass().getName(), listener);
    }

    @Override
    public void onAdLoadFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
        if (listener !=null) listener.onRewardedVideoLoadFailure(LogMessages.REWARDED_STATE_LOADING_ERROR);
        FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), bmError.getMessage());
    }

    @Override
    public void onAdShown(@NonNull RewardedAd rewardedAd) {

    }

    @Override
    public void onAdShowFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {
        // A show failure also uses the load-failure callback, with SHOW_FAILED.
        if (listener !=null) listener.onRewardedVideoLoadFailure(LogMessages.SHOW_FAILED);
    }

    @Override
    public void onAdImpression(@NonNull RewardedAd rewardedAd) {
        // The impression is what the kit receives as the video start.
        if (listener != null) listener.onRewardedVideoStarted();
    }

    @Override
    public void onAdClicked(@NonNull RewardedAd rewardedAd) {
        if (listener !=null) listener.onRewardedVideoClicked();
    }

    @Override
    public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean b) {
        if (listener != null) listener.onRewardedVideoClosed();
    }

    @Override
    public void onAdRewarded(@NonNull RewardedAd rewardedAd) {
        // The reward callback is reported as completion; no reward type or amount is supplied,
        // since both getters return null.
        if (listener !=null) listener.onRewardedVideoCompleted();
    }
}
