/*
 * Wraps Ogury's banner view as a FadsKit custom banner. loadBanner checks the server extras,
 * builds an OguryBannerAdView on the component's current activity, maps the requested width and
 * height to an Ogury size, and applies consent, ad unit and campaign id before loading. Ogury
 * callbacks then come back to this class, which forwards them to the stored BannerListener2.
 * bannerView hands the view to the host, and onInvalidate clears the listener and destroys the
 * view, so a load that completes later is recorded through analytics instead.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.ed.OguryBannerAdView;

import java.util.Map;

/**
 * A wrapper around the Ogury Banner API
 */
class OguryCustomEventBanner extends FadsCustomEventBanner implements OguryBannerAdListener {
    private OguryBannerAdView oguryBannerAdView;
    private BannerListener2 eventBannerListenerCustom;
    /**
     * Kept for getLiid, which parses the network id from it when a late load needs to be reported.
     */
    private Map<String, Object> localExtras = null;

    public OguryCustomEventBanner() {
    }

    @Override
    protected void loadBanner(BannerListener2 bannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) throws Exception {

        this.eventBannerListenerCustom = bannerListener;
        this.localExtras = localExtras;

        // Empty server extras fail at once with a configuration error, and no view is created.
        if (serverExtras.isEmpty()) {
            eventBannerListenerCustom.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            try {
                FadsKitComponent sdk = FadsKitComponent.Companion.getInstance();
                // When there is no component or no activity, the method returns without creating a
                // view or calling the listener.
                if (sdk != null && sdk.getActivity() != null) {
                    Activity activity = sdk.getActivity();
                    String adUnitId = OguryCustomConfigurationParser.getAdUnitId(serverExtras);
                    OguryBannerAdSize adSize;
                    oguryBannerAdView = new OguryBannerAdView(activity, null);
                    // The listener is attached before loadAd so that load results reach this
                    // object.
                    oguryBannerAdView.setListener(this);
                    Integer width = (Integer) localExtras.get("ad_width");
                    Integer height = (Integer) localExtras.get("ad_height");
                    // A size is accepted when each dimension is at least the Ogury size and below
                    // 1.5 times it, with the small banner tried first; for example, 400x60 gives
                    // SMALL_BANNER_320x50, 300x250 gives MPU_300x250, and 728x90 gives null.
                    adSize = OguryCustomBannerSizeCalculator.getBannerAdSize(width, height);
                    // The consent flag from settings is applied before any load starts.
                    OguryChoiceManagerExternal.setConsent(sdk.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), "CUSTOM");
                    if (adSize != null) {
                        oguryBannerAdView.setAdSize(adSize);
                        if (!TextUtils.isEmpty(adUnitId)) {
                            oguryBannerAdView.setAdUnit(adUnitId);
                            OguryCustomCampaignIdLoader.extractAndSetCampaignId(oguryBannerAdView, serverExtras, activity.getApplicationContext().getPackageName());
                            oguryBannerAdView.loadAd();
                        } else {
                            // A missing ad unit id is reported as no fill, while a size with no
                            // match is reported as a configuration error.
                            eventBannerListenerCustom.onBannerFailed(LogMessages.NETWORK_NO_FILL);
                        }
                    } else {
                        eventBannerListenerCustom.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                    }
                }
            } catch (Exception e) {
                // Any exception during setup is logged with both extras maps, and the listener is
                // told only if it is still set.
                FadsLogger.Companion.log(
                        LogMessages.BANNER_ADAPTER_FAILED.getText(),
                        this.getClass().getName(),
                        localExtras,
                        serverExtras
                );
                if (eventBannerListenerCustom != null)
                    eventBannerListenerCustom.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected View bannerView() {
        return oguryBannerAdView;
    }

    @Override
    protected int getLiid() {
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected void onInvalidate() {
        eventBannerListenerCustom = null;
        // The view is destroyed only if it was created; it is not set to null, so bannerView still
        // returns the destroyed instance.
        if (oguryBannerAdView != null)
            oguryBannerAdView.destroy();
    }

    @Override
    public void onAdClicked() {
        // callback when banner has been clicked
        if (eventBannerListenerCustom != null)
            eventBannerListenerCustom.onBannerClicked();

    }

    /**
     * Close and display events are not forwarded to the listener.
     */
    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdDisplayed() {

    }

    @Override
    public void onAdError(OguryError oguryError) {
        // Every Ogury error reaches the listener as LOAD_FAILED; Ogury's message and code are only
        // logged.
        if (eventBannerListenerCustom != null)
            eventBannerListenerCustom.onBannerFailed(LogMessages.LOAD_FAILED);
        if (oguryError != null)
            FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), LogMessages.LOAD_FAILED.getText(), oguryError.getMessage(), oguryError.getErrorCode());
    }

    @Override
    public void onAdLoaded() {
        //advertiser has got callback that ad is ready to show
        if (eventBannerListenerCustom != null) {
            eventBannerListenerCustom.onBannerLoaded();
        } else {
            // When the listener is gone, the load is recorded as a skipped cached banner instead.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_banner_skip_cached",
                    "banner",
                    getLiid(),
                    null
            );
        }

    }
}
