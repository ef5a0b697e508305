package com.almedex.fadskit.sdk.interstitial;

import android.content.Context;

import com.almedex.fadskit.device.ActivityLifecycleCallbacks;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

/**
 * Abstract class that adapters extend to create and load a custom
 * interstitial ad.
 */
public abstract class FadsCustomEventInterstitial {

    //Methods for The Bidding Waterfall
    protected void loadBidding(final FadsCustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) throws Exception {
    }

    /**
     * The bidding hooks do nothing by default, so an adapter that does not bid only implements the
     * abstract methods.
     */
    protected void notifyBidderLoss() {

    }

    protected void notifyBidderWin(final BiddingDataModel biddingDataModel) {

    }

    protected void onInvalidateBidding() {

    }

    /**
     * Null unless the adapter supports bidding.
     */
    protected BiddingDataModel biddingDataModel() {
        return null;
    }


    /**
     * Exceptions thrown here are caught and logged by FadsCustomEventInterstitialAdapter, so
     * results should be reported through the listener.
     */
    protected abstract void loadInterstitial(Context context, FadsCustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract void showInterstitial() throws Exception;

    protected abstract void onInvalidate() throws Exception;

    protected abstract boolean isReady();

    protected abstract String getRevenue();

    protected abstract String getCreativeId();

    /**
     * Used to inform the developer of the current activity state with {@link ActivityLifecycleCallbacks}
     *
     * @return LifecycleListener - listener that collects activity lifecycle state.
     */
    protected ActivityLifecycleCallbacks getLifecycleListener() {
        // Null by default, meaning the ad receives no activity lifecycle events.
        return null;
    }


    /**
     * Callbacks through which a custom interstitial reports its events.
     */
    public interface FadsCustomEventInterstitialListener extends CustomBiddingListener {

        void onInterstitialLoaded();

        void onInterstitialFailed(LogMessages errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onLeaveApplication();

        void onInterstitialDismissed();

        void onInterstitialExpired();

        void onInterstitialImpression();
    }

    /**
     * Both callbacks default to no-ops, so a listener without bidding only implements the
     * interstitial events.
     */
    public interface CustomBiddingListener {

        default void onBiddingLoaded(final BiddingDataModel biddingDataModel) {

        }

        default void onBiddingError(final LogMessages logMessages, final String errorMessage) {

        }
    }
}
