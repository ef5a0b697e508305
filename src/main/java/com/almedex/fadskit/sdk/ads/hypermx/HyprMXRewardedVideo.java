/*
 * Adapts a HyprMX rewarded placement to the FadsKit rewarded-video contract.
 * loadWithSdkInitialized reads the placement name from the server extras, registers this object as
 * the placement's RewardedPlacementListener and starts a load. The HyprMX callbacks then drive the
 * stored FadsRewardedVideoListener through load success or failure, start, reward and close.
 * showVideo shows only when the placement has an ad. onInvalidate detaches and drops the listener,
 * so a late load becomes an analytics skip event. The reward callback stores type and amount in
 * fields that the getters read back.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.app.Activity;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;

import java.util.Map;

class HyprMXRewardedVideo extends FadsCustomEventRewardedVideo implements RewardedPlacementListener {

    /**
     * Null before load and after onInvalidate; callbacks forward only while it is set.
     */
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;
    /**
     * Filled only from the placementName server extra, and it keeps its previous value when the
     * key is absent.
     */
    private String placementName = "";
    /**
     * Kept so a late onAdAvailable can read the network id for its analytics event.
     */
    private Map<String, Object> localExtras = null;
    /**
     * Both reward fields stay null until onAdRewarded runs while a listener is present.
     */
    private String rewardAmount = null;
    private String rewardType = null;

    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          FadsRewardedVideoListener fadsRewardedVideoListener, Map<String, Object> localExtras,
                                          Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = fadsRewardedVideoListener;
        try {
            // An empty map fails at once with an internal error; a null map throws and lands in
            // the catch.
            if (!serverExtras.isEmpty()) {
                if (serverExtras.containsKey("placementName")) {
                    placementName = (serverExtras.get("placementName"));
                }
                // The listener is registered before loadAd, so the load outcome reaches this
                // object.
                HyprMX.INSTANCE.getPlacement(placementName).setPlacementListener(this);
                HyprMX.INSTANCE.getPlacement(placementName).loadAd();

            } else {
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
        } catch (Exception exception) {
            FadsLogger.Companion.logError(LogMessages.REWARDED_LOAD_FAILED.getText(), getClass().getName(), exception.getLocalizedMessage(), serverExtras);
            // The passed listener may be null, so the failure is forwarded only when one exists.
            if (this.fadsRewardedVideoListener != null) {
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
        }

    }

    @Override
    protected boolean hasVideoAvailable() {
        HyprMX hyprMX = HyprMX.INSTANCE;
        // Availability is asked of the placement named at load time; the null check guards the SDK
        // singleton.
        return hyprMX != null && hyprMX.getPlacement(placementName).isAdAvailable();
    }

    @Override
    protected void showVideo() {
        // Without an available ad the call returns silently, with no callback.
        if (hasVideoAvailable()) {
            HyprMX.INSTANCE.getPlacement(placementName).showAd();
        }
    }

    @Override
    protected void onInvalidate() {
        // After this, callbacks that still arrive find no listener, and onAdAvailable falls back
        // to the analytics event.
        HyprMX.INSTANCE.getPlacement(placementName).setPlacementListener(null);
        fadsRewardedVideoListener = null;
    }

    @Override
    protected String getRewardType() {
        return rewardType;
    }

    @Override
    protected String getRewardAmount() {
        return rewardAmount;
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
     * Always returns false and does no SDK setup here; HyprMX is initialized by initializeNetwork
     * in the adapter configuration.
     */
    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        return false;
    }

    @Override
    public void onAdAvailable(Placement placement) {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
        } else {
            // No listener left: report the loaded ad as skipped
            AnalyticsEvents.Companion.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED);
        }
        FadsLogger.Companion.logError(LogMessages.REWARDED_LOAD_FAILED.getText(), placement);
    }

    /**
     * Display errors are reported as load failures, and the error's enum name is logged.
     */
    @Override
    public void onAdDisplayError(Placement placement, HyprMXErrors hyprMXErrors) {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED);
        }
        FadsLogger.Companion.logError(LogMessages.REWARDED_LOAD_FAILED.getText(), hyprMXErrors.name());
    }

    @Override
    public void onAdStarted(Placement placement) {
        // Only the start is reported here; no separate impression callback is sent for rewarded
        // video.
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onAdClosed(Placement placement, boolean finished) {
        // Closing is reported the same way whether or not the video finished.
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoClosed();
        }
    }

    @Override
    public void onAdRewarded(Placement placement, String rewardType, int amount) {
        // The reward is stored before onRewardedVideoCompleted, so the getters already return it
        // during that callback; for an amount of 50, getRewardAmount returns "50". With no
        // listener, the reward is not recorded.
        if (fadsRewardedVideoListener != null) {
            rewardAmount = String.valueOf(amount);
            this.rewardType = rewardType;
            fadsRewardedVideoListener.onRewardedVideoCompleted();
        }
    }
}
