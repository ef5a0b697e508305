/*
 * Banner adapter that loads an AdColony ad view for the FadsCustomEventBanner pipeline. loadBanner
 * checks that an activity is available, picks the largest AdColonyAdSize that fits the requested
 * width and height, reads app id, zone id and zone list from server extras, configures AdColony
 * and requests the view. The listener built by getAdColonyBannerListener keeps the returned view
 * weakly and forwards fill, no-fill, open, close and click events to the banner listener stored by
 * loadBanner. onInvalidate destroys the view and drops the AdColony listener.
 */
package com.almedex.fadskit.sdk.ads.adcolony;

import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.BidParamsJsonMapper;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdColonyBanner extends FadsCustomEventBanner {

    private static final String ADAPTER_NAME = "AdColonyBanner";

    /**
     * Returned only when local extras are null or empty; extras whose size matches no tier give
     * null instead.
     */
    private AdColonyAdSize defaultAdSize = AdColonyAdSize.BANNER;

    /**
     * Held weakly so the adapter does not keep the view alive; bannerView returns null once it is
     * collected or invalidated.
     */
    private WeakReference<AdColonyAdView> mAdColonyAdView = null;

    /**
     * Built once by getAdColonyBannerListener and reused by later requests until onInvalidate
     * clears it.
     */
    private AdColonyAdViewListener mAdColonyBannerListener;

    /**
     * Kept so getLiid, including from the listener's skip-cached analytics event, reads the extras
     * of the latest loadBanner call.
     */
    private Map<String, Object> localExtras = null;

    /**
     * Set only after the activity check passes; callbacks check it for null before forwarding.
     */
    private FadsCustomEventBanner.BannerListener2 mCustomEventBannerListener;

    /**
     * Overwritten with the server's zone id only after app id, zone id and zone list all validate;
     * getAdNetworkId returns it.
     */
    private String mZoneId = "YOUR_CURRENT_ZONE_ID";

    public String getAdNetworkId() {
        return mZoneId;
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected int getLiid() {
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected String revenue() {
        return null;
    }

    @Override protected View bannerView() {
        // Null both before any fill and after the weakly held view has been collected.
        return mAdColonyAdView == null ? null : mAdColonyAdView.get();
    }

    /**
     * @param listener - To notify the SDK that the banner loaded or failed.
     * @param localExtras - Fads specific parameters; "ad_width" and "ad_height" give the requested banner size.
     * @param serverExtras - Network parameters: "app_id", "zone_id" and "all_zone_ids".
     */
    @Override protected void loadBanner(
            FadsCustomEventBanner.BannerListener2 listener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras
    ) {
        // Saved first so getLiid can read the network id even when the request fails below.
        this.localExtras = localExtras;
        final FadsKitComponent component = FadsKitComponent.Companion.getInstance();
        // Fails only when a component exists without an activity, because configuring AdColony
        // later needs the activity's application context.
        if (component != null && component.getActivity() == null) {
            listener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            FadsLogger.Companion.log(
                    LogMessages.BANNER_ADAPTER_FAILED.getText(),
                    getClass().getName(),
                    localExtras,
                    serverExtras
            );
            return;
        }

        // Stored only after the activity check, so that early failure reports through the argument
        // directly.
        mCustomEventBannerListener = listener;

        // Ensure a valid ad size is being requested.
        AdColonyAdSize adSize = getAdSize(localExtras);

        // Null means the extras carried a size too small for every tier or width and height values
        // that are not Integers.
        if (adSize == null) {

            listener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            FadsLogger.Companion.log(
                    LogMessages.BANNER_ADAPTER_FAILED.getText(),
                    getClass().getName(),
                    localExtras,
                    serverExtras
            );
            return;
        }

        String appId = AdColonyAdapterConfiguration
                .getAdColonyParameter("app_id", serverExtras);
        String zoneId = AdColonyAdapterConfiguration
                .getAdColonyParameter("zone_id", serverExtras);
        String allZoneIdsRaw = AdColonyAdapterConfiguration
                .getAdColonyParameter("all_zone_ids", serverExtras);

        String[] allZoneIds = null;
        if (allZoneIdsRaw != null) {
            // When the raw value is absent, allZoneIds stays null and the zone check below fails.
            allZoneIds = BidParamsJsonMapper.parseStringArray(allZoneIdsRaw);
        }

        // App id, zone id and a non-empty list of all zone ids are required
        if (appId == null) {
            abortRequestForIncorrectParameter("app_id");
            return;
        } else if (zoneId == null || allZoneIds == null || allZoneIds.length == 0) {
            // A missing zone id and a missing or empty zone list are both reported under the
            // "zone_id" key.
            abortRequestForIncorrectParameter("zone_id");
            return;
        }

        // Updated only after validation, so getAdNetworkId reflects the last valid request.
        mZoneId = zoneId;

        if (component != null) {
            mAdColonyBannerListener = getAdColonyBannerListener();
            // AdColony is configured with the app id and every zone id before the view is
            // requested in the zone.
            AdColonyAdapterConfiguration
                    .checkAndConfigureAdColonyIfNecessary(
                            component.getActivity().getApplicationContext(),
                            appId,
                            allZoneIds
                    );
        }

        // The outcome comes back through the listener's onRequestFilled or onRequestNotFilled
        // callbacks.
        AdColony.requestAdView(zoneId, mAdColonyBannerListener, adSize);
    }

    @Override
    protected void onInvalidate() {
        // The referent is checked too, since a collected view cannot be destroyed.
        if (mAdColonyAdView != null && mAdColonyAdView.get() != null) {
            ((AdColonyAdView)mAdColonyAdView.get()).destroy();
            mAdColonyAdView = null;
        }
        // Clearing it makes the next getAdColonyBannerListener call build a fresh listener.
        mAdColonyBannerListener = null;
    }

    /**
     * @return The default size if no extras are given, otherwise the largest AdColonyAdSize that
     * fits the requested size, or null if no viable size was found.
     */
    private AdColonyAdSize getAdSize(Map<String, Object> localExtras) {
        // Tiers are checked from largest to smallest, and the first one that fits within both
        // dimensions wins.
        if (localExtras == null || localExtras.isEmpty()) return defaultAdSize;
        Object width = localExtras.get("ad_width");
        Object height = localExtras.get("ad_height");
        // Values of another type, such as Long or String, skip every tier and yield null.
        if (width instanceof Integer && height instanceof Integer) {
            int mWidth = (int) width;
            int mHeight = (int) height;
            // With AdColony's sizes (160x600, 300x250, 728x90, 320x50), a request of 728 wide by
            // 250 high fails the skyscraper height of 600 but fits 300x250, giving
            // MEDIUM_RECTANGLE.
            if (mHeight >= AdColonyAdSize.SKYSCRAPER.getHeight()
                    && mWidth >= AdColonyAdSize.SKYSCRAPER.getWidth()) {
                return AdColonyAdSize.SKYSCRAPER;
            } else if (mHeight >= AdColonyAdSize.MEDIUM_RECTANGLE.getHeight()
                    && mWidth >= AdColonyAdSize.MEDIUM_RECTANGLE.getWidth()) {
                return AdColonyAdSize.MEDIUM_RECTANGLE;
            } else if (mHeight >= AdColonyAdSize.LEADERBOARD.getHeight()
                    && mWidth >= AdColonyAdSize.LEADERBOARD.getWidth()) {
                return AdColonyAdSize.LEADERBOARD;
            } else if (mHeight >= AdColonyAdSize.BANNER.getHeight()
                    && mWidth >= AdColonyAdSize.BANNER.getWidth()) {
                return AdColonyAdSize.BANNER;
            }
        }
        return null;
    }

    private void abortRequestForIncorrectParameter(String key) {
        // The failure is logged through the configuration helper before the listener is told.
        AdColonyAdapterConfiguration.logAndFail("banner request" + key);

        if (mCustomEventBannerListener != null) {
            // Parameter problems are reported as configuration errors, unlike no-fill, which
            // reports NETWORK_NO_FILL.
            mCustomEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        }
        FadsLogger.Companion.log(
                LogMessages.BANNER_REQUEST_ERROR.getText(),
                getClass().getName(),
                LogMessages.LOAD_FAILED.getText(),
                "abortRequestForIncorrectParameter ",
                key
        );
    }

    private AdColonyAdViewListener getAdColonyBannerListener() {
        // Reuses the existing listener so repeated loads share one instance.
        if (mAdColonyBannerListener != null) return mAdColonyBannerListener;

        return new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                // Each fill replaces the reference, so bannerView returns the most recent view.
                mAdColonyAdView =
                        new WeakReference<>(ad);

                FadsLogger.Companion.log(
                        LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(),
                        getClass().getName(),
                        ad
                );

                if (mCustomEventBannerListener != null) {
                    mCustomEventBannerListener.onBannerLoaded();
                } else {
                    // With no banner listener to notify, the fill is recorded as a skipped cached
                    // banner, tagged with the liid from the stored extras.
                    AnalyticsEvents.Companion.sendEvent(
                            "ad_banner_skip_cached",
                            "banner",
                            getLiid(),
                            null
                    );
                }
            }

            @Override public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);

                if (mCustomEventBannerListener != null) {
                    // No-fill is forwarded as NETWORK_NO_FILL and logged with the zone that
                    // failed.
                    mCustomEventBannerListener.onBannerFailed(LogMessages.NETWORK_NO_FILL);
                }
                FadsLogger.Companion.log(
                        LogMessages.BANNER_REQUEST_ERROR.getText(),
                        getClass().getName(),
                        LogMessages.LOAD_FAILED.getText(),
                        "onRequestNotFilled ",
                        zone
                );

            }

            @Override public void onClosed(AdColonyAdView ad) {
                super.onClosed(ad);

                if (mCustomEventBannerListener != null) {
                    // AdColony's close maps to a banner collapse, and its open below maps to an
                    // expand.
                    mCustomEventBannerListener.onBannerCollapsed();
                }
            }

            @Override public void onOpened(AdColonyAdView ad) {
                super.onOpened(ad);

                if (mCustomEventBannerListener != null) {
                    mCustomEventBannerListener.onBannerExpanded();
                }
            }

            @Override public void onClicked(AdColonyAdView ad) {
                super.onClicked(ad);

                if (mCustomEventBannerListener != null) {
                    // Clicks are forwarded first, then logged together with the listener that
                    // received them.
                    mCustomEventBannerListener.onBannerClicked();
                }

                FadsLogger.Companion.log(
                        LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(),
                        getClass().getName(),
                        mCustomEventBannerListener
                );
            }

            @Override public void onLeftApplication(AdColonyAdView ad) {
                // Leaving the application is not forwarded to the banner listener; only the
                // superclass handler runs.
                super.onLeftApplication(ad);
            }
        };
    }
}
