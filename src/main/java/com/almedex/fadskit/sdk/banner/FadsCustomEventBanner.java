/*
 * Defines what a network-specific banner must provide: a load request plus the loaded view,
 * creative id, liid and revenue. The bidding hooks do nothing by default, and results flow back
 * through BannerListener2, whose bidding callbacks are optional defaults.
 */
package com.almedex.fadskit.sdk.banner;

import android.view.View;

import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

public abstract class FadsCustomEventBanner {

    /**
     * Reports its outcome through the listener, not a return value; an exception thrown here is
     * turned into a banner failure by the adapter.
     */
    protected abstract void loadBanner(BannerListener2 listener,
                                       Map<String, Object> localExtras,
                                       Map<String, String> serverExtras) throws Exception;

    protected void loadBidding(BannerListener2 listener,
                               Map<String, Object> localExtras,
                               Map<String, String> serverExtras) throws Exception {
    }

    protected abstract void onInvalidate();

    protected abstract View bannerView();

    protected abstract String getCreativeId();

    protected abstract int getLiid();

    protected void onInvalidateBidding() {

    }

    protected abstract String revenue();

    /**
     * Null by default, so a subclass without bidding exposes no bidding data.
     */
    protected BiddingDataModel biddingDataModel() {
        return null;
    }

    protected void notifyBidderWin(BiddingDataModel biddingDataModel) {
    }

    protected void notifyBidderLoss() {
    }

    public interface BiddingListener {
        default void onBiddingLoaded(BiddingDataModel biddingModel) {
        }

        default void onBiddingError(LogMessages error, String networkName) {
        }

    }

    public interface BannerListener2 extends BiddingListener {
        void onBannerLoaded();

        void onBannerFailed(LogMessages errorCode);

        void onBannerClicked();

        void onBannerCollapsed();

        void onBannerExpanded();
    }
}
