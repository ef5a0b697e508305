/*
 * Loads an AdMob banner into an AdView for the FadsKit banner flow. loadBanner needs a current
 * activity, an "adUnitID" server extra and a positive width and height in the local extras; it
 * then builds an AdRequest with an optional content URL and the shared consent extras, and starts
 * the load. The inner AdViewListener turns AdMob callbacks into BannerListener2 calls and log
 * entries, and onAdLoaded stores the response ID that getCreativeId returns. onInvalidate detaches
 * and destroys the view and clears the listener and the response ID.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.text.TextUtils;
import android.view.View;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.banner.util.ViewHelper;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Map;

public class GooglePlayServicesBanner extends FadsCustomEventBanner {
    public static final String CONTENT_URL_KEY = "contentUrl";
    private static final String ADAPTER_NAME = "GooglePlayServicesBanner";
    private BannerListener2 mBannerListener = null;
    private AdView mGoogleAdView = null;
    private String mAdUnitId = null;
    /**
     * Boxed so that a missing "ad_width" or "ad_height" key becomes null, which the size check in
     * loadBanner treats as no usable size.
     */
    private Integer adWidth = 0;
    private Integer adHeight = 0;
    private Map<String, Object> localExtras = null;
    private String responseId = null;

    @Override
    protected View bannerView() {
        return mGoogleAdView;
    }

    @Override
    protected String getCreativeId() {
        return responseId;
    }

    @Override
    protected int getLiid() {
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected void loadBanner(final BannerListener2 bannerListener,
                                       final Map<String, Object> localExtras,
                                       final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        mBannerListener = bannerListener;
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        // AdView is built on the component's activity, so without a component or an activity
        // nothing can be created and the load is reported as LOAD_FAILED.
        if (component == null || component.getActivity() == null) {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
            if (mBannerListener != null)
                mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
            return;
        }
        // Empty local extras or a missing ad unit ID are reported as NETWORK_NO_FILL, not
        // LOAD_FAILED, and no view is created.
        if (localExtras.isEmpty() || !serverExtras.containsKey("adUnitID")) {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
            if (mBannerListener != null)
                mBannerListener.onBannerFailed(LogMessages.NETWORK_NO_FILL);
            return;
        }
        mAdUnitId = serverExtras.get("adUnitID");

        // The casts expect Integer values; a missing key gives null here and is handled by the
        // size check below.
        adWidth = (Integer) localExtras.get("ad_width");
        adHeight = (Integer) localExtras.get("ad_height");

        mGoogleAdView = new AdView(component.getActivity());

        mGoogleAdView.setAdListener(new AdViewListener());

        mGoogleAdView.setAdUnitId(mAdUnitId);

        AdSize adSize = null;
        // A width of 320 and a height of 50 give AdSize(320, 50); a width or height that is null,
        // zero or negative leaves adSize null, and the banner fails with NETWORK_NO_FILL.
        if (adWidth != null && adHeight != null && adWidth > 0 && adHeight > 0) {
            adSize = new AdSize(adWidth, adHeight);
        }
        if (adSize==null){
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
            if (mBannerListener != null)
                mBannerListener.onBannerFailed(LogMessages.NETWORK_NO_FILL);
            return;
        }
        mGoogleAdView.setAdSize(adSize);

        final AdRequest.Builder builder = new AdRequest.Builder();

        String contentUrl = (String) localExtras.get(CONTENT_URL_KEY);
        if (!TextUtils.isEmpty(contentUrl)) builder.setContentUrl(contentUrl);
        // Both calls are made; forwardRdpIfSet acts only when an rdp value was configured, and
        // then adds the combined npa and rdp bundle again.
        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(builder);
        GooglePlayServicesAdapterConfiguration.forwardRdpIfSet(builder);

        AdRequest adRequest = builder.build();

        // Only exceptions thrown while the load starts are caught here; failures that come back
        // from the network arrive later through onAdFailedToLoad.
        try {
            mGoogleAdView.loadAd(adRequest);
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
            if (mBannerListener != null)
                mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
        }
    }

    @Override
    protected void onInvalidate() {
        // The view is taken off its parent first, and its listener is cleared before destroy so
        // that AdViewListener gets no further callbacks from this view.
        ViewHelper.removeFromParent(mGoogleAdView);
        if (mGoogleAdView != null) {
            mGoogleAdView.setAdListener(null);
            mGoogleAdView.destroy();
        }
        mBannerListener = null;
        responseId = null;
    }

    @Override
    protected String revenue() {
        return null;
    }

    private class AdViewListener extends AdListener {
        @Override
        public void onAdClicked() {
            // A click is only logged here; the listener hears about clicks through onAdOpened.
            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), mBannerListener);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Every load error is reported as LOAD_FAILED whatever its code; the code itself
            // reaches only the log.
            if (mBannerListener != null)
                mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
            FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(),
                    this.getClass().getName(), LogMessages.LOAD_FAILED.getText(),
                    loadAdError.getResponseInfo(), loadAdError.getMessage());
        }

        @Override
        public void onAdImpression() {
            FadsLogger.Companion.log(LogMessages.BANNER_IMPRESSION_ADAPTER_CALLBACK.getText(), this.getClass().getName(), localExtras);
        }

        @Override
        public void onAdLoaded() {
            if (mBannerListener != null) {
                // The response ID is stored before onBannerLoaded, so a getCreativeId call made
                // from that callback already sees it.
                ResponseInfo responseInfo = mGoogleAdView != null ? mGoogleAdView.getResponseInfo() : null;
                if (responseInfo != null && responseInfo.getResponseId() != null)
                    GooglePlayServicesBanner.this.responseId = responseInfo.getResponseId();
                mBannerListener.onBannerLoaded();
            } else
                AnalyticsEvents.Companion.sendEvent("ad_banner_skip_cached", "banner", getLiid(), responseId);
        }

        @Override
        public void onAdOpened() {
            // Opening the ad counts as the click that is reported to the listener.
            if (mBannerListener != null)
                mBannerListener.onBannerClicked();
            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), mBannerListener);
        }
    }
}
