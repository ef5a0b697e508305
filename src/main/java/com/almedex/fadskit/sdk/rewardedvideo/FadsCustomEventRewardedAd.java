/*
 * Defines the base type that each concrete rewarded-video ad implementation extends. Loading
 * always goes through loadCustomEvent, which hands the listener and both extras maps to the
 * subclass's loadWithSdkInitialized. Subclasses must supply show, readiness, invalidation, SDK
 * setup and the creative, revenue and reward getters. Bidding and lifecycle hooks are optional:
 * their defaults do nothing or return null.
 */
package com.almedex.fadskit.sdk.rewardedvideo;

import android.app.Activity;

import com.almedex.fadskit.device.ActivityLifecycleCallbacks;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

public abstract class FadsCustomEventRewardedAd {
    /**
     * Any exception thrown by the subclass load is caught here, and only its message is logged.
     * The caller gets a normal return, and this method never notifies the listener of the failure.
     */
    final void loadCustomEvent(final Activity activity,
                               final FadsRewardedVideoListener customEventRewardedVideoListener,
                               final Map<String, Object> localExtras,
                               final Map<String, String> serverExtras) {
        try {
            loadWithSdkInitialized(activity, customEventRewardedVideoListener, localExtras, serverExtras);
        } catch (Exception e) {
            FadsLogger.Companion.error(e.getMessage());

        }
    }

    /**
     * The default does nothing, so a subclass without bidding support can ignore it, even though
     * the signature allows an exception.
     */
    protected void loadBidding(final FadsRewardedVideoListener customEventRewardedVideoListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) throws Exception {

    }

    protected abstract void loadWithSdkInitialized(final Activity activity, final FadsRewardedVideoListener customEventRewardedVideoListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) throws Exception;
    protected abstract void show();
    protected abstract void onInvalidate();
    protected abstract boolean isReady();
    protected abstract boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;
    protected abstract String getCreativeId();
    protected abstract String getRevenue();
    protected abstract String getRewardAmount();
    protected abstract String getRewardType();

    /**
     * Returns null unless overridden, so callers of this and of biddingDataModel must handle null.
     */
    protected ActivityLifecycleCallbacks getLifecycleListener() {
        return null;
    }

    protected BiddingDataModel biddingDataModel() {
        return null;
    }

    protected void onInvalidateBidding() {
    }

    protected void notifyBidderWin(BiddingDataModel winBiddData) {
    }

    protected void notifyBidderLoss() {
    }
}
