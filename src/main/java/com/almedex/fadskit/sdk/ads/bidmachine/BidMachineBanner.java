/*
 * Loads one BidMachine banner for the kit's custom-event banner flow. loadBanner reads the
 * requested size from localExtras, picks one of three fixed SDK sizes, builds a BannerView on the
 * kit's current activity and starts loading it, with this object as the SDK listener. SDK
 * callbacks pass load, failure and click on to the kit listener held in a field. The loaded view
 * reaches the kit only through bannerView() after onAdLoaded stores it. onInvalidate drops the
 * listener, so a load that finishes later is recorded as a skip analytics event instead of being
 * reported.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineBanner extends FadsCustomEventBanner implements BannerListener {
    /**
     * Set on each load and cleared by onInvalidate; every callback checks it for null before use.
     */
    private FadsCustomEventBanner.BannerListener2 customEventBannerListener = null;
    /**
     * Replaced by the loadBanner argument, which may be null; getLiid reads it.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    private Map<String, String> serverExtras = new HashMap<>();
    /**
     * Filled only by onAdLoaded, so bannerView() returns null until a load succeeds.
     */
    private BannerView bannerView = null;
    /**
     * Holds the view while its load is in flight, so onInvalidate can destroy it even before
     * onAdLoaded runs.
     */
    private BannerView loadingBannerView = null;

    @Override
    protected void loadBanner(@NonNull final FadsCustomEventBanner.BannerListener2 customEventBannerListener,
                              @Nullable final Map<String, Object> localExtras,
                              @Nullable final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;
        this.customEventBannerListener = customEventBannerListener;
        // Both size keys are required; without them the load fails before any view is created.
        if(localExtras == null || !localExtras.containsKey("ad_width")
                || !localExtras.containsKey("ad_height")) {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(),
                    localExtras, serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
            return;
        }
        // Values must be boxed Integers; any other type throws ClassCastException here.
        Integer width = (Integer) localExtras.get("ad_width");
        Integer height = (Integer) localExtras.get("ad_height");

        // Defaults to 320x50 and is overridden only on an exact match: 300 by 250 gives 300x250,
        // 728 by 90 gives 728x90, and 320 by 100 stays 320x50.
        BannerSize bannerSize = BannerSize.Size_320x50;
        if (height != null && height == BannerSize.Size_300x250.height && width != null && width == BannerSize.Size_300x250.width) {
            bannerSize = BannerSize.Size_300x250;
        }
        if (height != null && height == BannerSize.Size_728x90.height && width != null && width == BannerSize.Size_728x90.width) {
            bannerSize = BannerSize.Size_728x90;
        }
        BannerRequest request = new BannerRequest.Builder()
                .setSize(bannerSize)
                .build();
        final BannerView bannerView;
        // The view is built on the kit's current activity, so a null singleton or activity fails
        // with ACTIVITY_IS_NULL.
        FadsKitComponent activity = FadsKitComponent.Companion.getInstance();
        if (activity == null || activity.getActivity() == null) {
            bannerView = null;
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(),
                    localExtras, serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.ACTIVITY_IS_NULL);
            return;
        } else {
            bannerView = new BannerView(activity.getActivity());
        }
        if (bannerView != null) {
            // The listener is attached before load so that every load callback reaches this
            // object.
            bannerView.setListener(this);
            loadingBannerView = bannerView;
            bannerView.load(request);
        } else {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(),
                    localExtras, serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
    }

    /**
     * After this runs, the SDK banner view is destroyed and its listener cleared, and any later
     * callback finds no listener.
     */
    @Override
    protected void onInvalidate() {
        // Uses the loaded view if there is one, otherwise the one still loading.
        BannerView view = bannerView != null ? bannerView : loadingBannerView;
        if (view != null) {
            view.setListener(null);
            view.destroy();
        }
        loadingBannerView = null;
        bannerView = null;
        customEventBannerListener = null;
    }

    @Nullable
    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected int getLiid() {
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    //BIDMACHINE METHODS
    @Override
    public void onAdLoaded(@NonNull BannerView bannerView) {
        // The view is stored before the kit is notified, so bannerView() already returns it when
        // the listener asks.
        this.bannerView = bannerView;
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerLoaded();
        } else {
            // A null listener means the banner was invalidated or never given one; the finished
            // load is recorded as a skip instead.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_banner_skip_cached",
                    "banner",
                    getLiid(),
                    null
            );
        }
        FadsLogger.Companion.log(LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(), this.getClass().getName(), bannerView);
    }

    @Override
    public void onAdLoadFailed(@NonNull BannerView bannerView, @NonNull BMError cause) {
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
        FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), LogMessages.LOAD_FAILED.getText(),
                "onAdLoadFailed ", cause.getMessage());
    }

    /**
     * Shown and impression callbacks are not passed on to the kit.
     */
    @Override
    public void onAdShown(@NonNull BannerView bannerView) {

    }

    @Override
    public void onAdImpression(@NonNull BannerView bannerView) {

    }

    @Override
    public void onAdClicked(@NonNull BannerView bannerView) {
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerClicked();
        }
        FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), customEventBannerListener);
    }

    @Override
    public void onAdExpired(@NonNull BannerView bannerView) {

    }
}
