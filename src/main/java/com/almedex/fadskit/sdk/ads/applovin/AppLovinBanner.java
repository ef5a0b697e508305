/*
 * Adapts AppLovin banner ads to the FadsCustomEventBanner contract. loadBanner stores the listener
 * and local extras, applies consent flags from FadsKitComponent settings, picks an ad size, gets
 * an SDK instance and builds an AppLovinAdView whose click and fullscreen events go to the
 * listener. It then requests an ad by token, zone id or size. The load callbacks hop to the main
 * thread, render the ad and report loaded or failed. onInvalidate destroys the view and clears the
 * listener, so a load that finishes afterwards is skipped and recorded as an analytics event.
 */
package com.almedex.fadskit.sdk.ads.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.util.HashMap;
import java.util.Map;

public class AppLovinBanner extends FadsCustomEventBanner {

    private static final String ADAPTER_NAME = "AppLovinBanner";

    private static final String ZONE_ID_SERVER_EXTRAS_KEY = "zone_id";
    private static final String AD_WIDTH_KEY = "ad_width";
    private static final String AD_HEIGHT_KEY = "ad_height";
    /**
     * Bound to the main looper and shared by every instance; runOnUiThread posts through it when
     * called off the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Assigned in loadBanner and cleared in onInvalidate; the adReceived runnable treats null here
     * as a destroyed banner.
     */
    private BannerListener2 eventBannerListener = null;
    /**
     * Stays null when FadsKitComponent or its activity is missing, because the view is only built
     * in that branch; bannerView() returns it as is.
     */
    private AppLovinAdView bannerView = null;
    /**
     * Starts as an empty map and is replaced by the map passed to loadBanner, which getLiid then
     * reads.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    /**
     * Maps the width and height in local extras to an AppLovin size. It returns null when the map
     * is empty or its sizes are unusable, and otherwise returns at least BANNER. A missing or
     * non-Integer value throws while unboxing; the throw is caught and reported as a configuration
     * error, and null is returned.
     */
    private AppLovinAdSize appLovinAdSizeFromLocalExtras(Map<String, Object> localExtras) {
        if (localExtras.isEmpty()) return null;

        // Default result when both dimensions are positive but smaller than the leaderboard
        // bounds.
        AppLovinAdSize appLovinAdSize = AppLovinAdSize.BANNER;
        try {
            // Casting the Object to int unboxes an Integer; a null value throws
            // NullPointerException and another type throws ClassCastException, both handled by the
            // catch below.
            final int width = (int) localExtras.get(AD_WIDTH_KEY);
            final int height = (int) localExtras.get(AD_HEIGHT_KEY);

            if (width > 0 && height > 0) {
                // For example 728x90 or 1024x120 gives LEADER, 320x50 gives BANNER, and a width of
                // 0 goes to the failure branch.
                if (width >= 728 && height >= 90) {
                    appLovinAdSize = AppLovinAdSize.LEADER;
                }
            } else {
                FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
                // loadBanner assigns eventBannerListener before it calls this method.
                eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                return null;
            }
        } catch (Throwable th) {
            if (eventBannerListener != null) {
                eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, th);
            return null;
        }


        return appLovinAdSize;
    }

    /**
     * With a valid key in the manifest the default instance is returned; otherwise the key from
     * the adapter configuration is used with new settings, and null is returned when that key is
     * empty too.
     */
    private static AppLovinSdk retrieveSdk(final Context context) {
        if (!AppLovinAdapterConfiguration.androidManifestContainsValidSdkKey(context)) {
            // No valid SDK key in the manifest, try reading from adapter configuration
            String currentSdkKey = AppLovinAdapterConfiguration.getSdkKey();

            if (!TextUtils.isEmpty(currentSdkKey)) {
                return AppLovinSdk.getInstance(currentSdkKey, new AppLovinSdkSettings(), context);
            } else {
                return null;
            }
        }

        return AppLovinSdk.getInstance(context);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts, so the load callbacks always
     * touch the view on the main thread whatever thread the SDK calls them from.
     */
    private static void runOnUiThread(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Override
    protected int getLiid() {
        // Before loadBanner runs, this parses the initial empty map.
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected void loadBanner(final BannerListener2 eventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The whole body is wrapped so that any exception ends as a configuration error on the
        // listener.
        try {
            // Stored first because appLovinAdSizeFromLocalExtras and getLiid read these fields
            // rather than the parameters.
            this.localExtras = localExtras;
            this.eventBannerListener = eventBannerListener;

            // With no server extras there is no token or zone id to load from, so the request
            // fails at once.
            if (serverExtras.isEmpty()) {
                eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                return;
            }

            // May be null; it is only used when the ad token is empty.
            String zoneId = serverExtras.get(ZONE_ID_SERVER_EXTRAS_KEY);
            FadsKitComponent component = FadsKitComponent.Companion.getInstance();
            if (component != null && component.getActivity() != null) {
                // The consent value is passed only when the GDPR-applies flag is set; do-not-sell
                // is only ever set to true here, never cleared.
                if (component.getSettings().getBoolean("fAdsKitSetGDPRisApply")) {
                    AppLovinPrivacySettings.setHasUserConsent(component.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), component.getActivity().getApplicationContext());
                }
                if (component.getSettings().getBoolean("isCCPAisOptOut")) {
                    AppLovinPrivacySettings.setDoNotSell(true, component.getActivity().getApplicationContext());
                }
            }

            // Null means the size helper already reported a failure or local extras were empty.
            final AppLovinAdSize appLovinAdSize = appLovinAdSizeFromLocalExtras(localExtras);
            if (appLovinAdSize != null) {
                // The value under "adm" is an ad token; when present it takes priority over the
                // zone id.
                final String adToken = serverExtras.get("adm");
                final boolean isTokenEmpty = TextUtils.isEmpty(adToken);

                AppLovinAdView adView = null;
                AppLovinSdk sdk = null;
                if (component != null && component.getActivity() != null) {
                    sdk = retrieveSdk(component.getActivity().getApplicationContext());
                    // A null SDK means retrieveSdk found no usable key in the manifest or the
                    // adapter configuration.
                    if (sdk == null) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                            return;
                        }
                    }

                    sdk.setPluginVersion(AppLovinAdapterConfiguration.APPLOVIN_PLUGIN_VERSION);
                    adView = new AppLovinAdView(sdk, appLovinAdSize, component.getActivity().getApplicationContext());

                    // Display and hide events are received but not forwarded.
                    adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(final AppLovinAd appLovinAd) {
                        }

                        @Override
                        public void adHidden(final AppLovinAd appLovinAd) {
                        }
                    });

                    // Each click is forwarded to the listener, if still set, and logged.
                    adView.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(final AppLovinAd appLovinAd) {
                            if (AppLovinBanner.this.eventBannerListener != null) {
                                AppLovinBanner.this.eventBannerListener.onBannerClicked();
                            }
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(),
                                    this.getClass().getName(), AppLovinBanner.this.eventBannerListener);
                        }
                    });

                    // Fullscreen open and close map to expanded and collapsed; leaving the
                    // application and display failures are only logged.
                    adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
                        @Override
                        public void adOpenedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {
                            if (AppLovinBanner.this.eventBannerListener != null) {
                                AppLovinBanner.this.eventBannerListener.onBannerExpanded();
                            }
                        }

                        @Override
                        public void adClosedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {
                            if (AppLovinBanner.this.eventBannerListener != null) {
                                AppLovinBanner.this.eventBannerListener.onBannerCollapsed();

                            }
                        }

                        @Override
                        public void adLeftApplication(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), AppLovinBanner.this.eventBannerListener);
                        }

                        @Override
                        public void adFailedToDisplay(final AppLovinAd ad, final AppLovinAdView adView, final AppLovinAdViewDisplayErrorCode code) {
                            FadsLogger.Companion.log(LogMessages.BANNER_FAILED_TO_DISPLAY.getText(), this.getClass().getName(), code.name());
                        }
                    });
                }
                // Assigned before the request so the adReceived runnable can render into it; it is
                // null when no activity was available.
                bannerView = adView;
                final AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ensure this banner has not been destroyed.
                                if (null == bannerView || AppLovinBanner.this.eventBannerListener == null) {
                                    // The received ad is dropped, and the skip is recorded with
                                    // this banner's network id from getLiid.
                                    AnalyticsEvents.Companion.sendEvent("ad_banner_skip_cached", "banner", getLiid(), null);
                                    return;
                                }
                                FadsLogger.Companion.log(LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(), this.getClass().getName(), "adReceived");
                                // The ad is rendered before onBannerLoaded so the view already
                                // shows content when the listener reacts.
                                bannerView.renderAd(ad);
                                AppLovinBanner.this.eventBannerListener.onBannerLoaded();
                            }
                        });
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener may have been cleared by onInvalidate; the
                                // resulting exception is caught and logged along with the server
                                // extras.
                                try {
                                    FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), LogMessages.LOAD_FAILED.getText(), "failedToReceiveAd ", errorCode);
                                    AppLovinBanner.this.eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
                                } catch (Throwable t) {
                                    FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), t, serverExtras);
                                }
                            }
                        });
                    }
                };

                // Order of request: token first, then zone id, then size alone. For example
                // adm="x" and zone_id="z" loads by token, and adm empty with zone_id="z" loads by
                // zone. With no SDK, no request is made and no callback follows.
                if (!isTokenEmpty && sdk != null) {
                    sdk.getAdService().loadNextAdForAdToken(adToken, adLoadListener);
                } else if (sdk != null) {
                    if (!TextUtils.isEmpty(zoneId)) {
                        sdk.getAdService().loadNextAdForZoneId(zoneId, adLoadListener);
                    } else {
                        sdk.getAdService().loadNextAd(appLovinAdSize, adLoadListener);
                    }
                }
            } else {
                // Listener notification here is limited to empty local extras, since the other
                // null cases were already reported inside appLovinAdSizeFromLocalExtras.
                FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                if (eventBannerListener != null && localExtras.isEmpty()) {
                    eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } catch (Exception e) {
            // The outer handler logs only the exception message, alongside the server extras.
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), serverExtras, e.getLocalizedMessage());
            if (eventBannerListener != null) {
                eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Destroying and then nulling both fields makes any adReceived runnable still pending take
        // the skip path.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
        eventBannerListener = null;
    }

    @Override
    protected String getCreativeId() {
        // No creative id is reported for this network.
        return null;
    }

    @Override
    protected String revenue() {
        // No revenue value is reported for this network.
        return null;
    }
}
