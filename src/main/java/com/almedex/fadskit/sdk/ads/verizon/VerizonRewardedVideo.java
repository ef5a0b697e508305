/*
 * Adapts Verizon interstitial ads to the rewarded-video custom event contract.
 * loadWithSdkInitialized stores the listener, runs checkAndInitializeSdk to validate server extras
 * and set up VASAds, then starts an InterstitialAdFactory load. The factory listener stores the
 * loaded ad, and the ad listener forwards start, click, close, error and completion events to the
 * rewarded listener. show posts to the UI thread and shows the stored ad on the FadsKitComponent
 * activity. onInvalidate destroys the ad and drops the listener, so later callbacks do nothing.
 */
package com.almedex.fadskit.sdk.ads.verizon;

import android.app.Activity;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VerizonRewardedVideo extends FadsCustomEventRewardedVideo {

    private static final String ADAPTER_NAME = "VerizonRewardedVideo";
    private static final String PLACEMENT_ID_KEY = "placementId";
    private static final String SITE_ID_KEY = "siteId";
    private static final String VIDEO_COMPLETE_EVENT_ID = "onVideoComplete";

    private String placementId = null;
    private InterstitialAd verizonInterstitialAd;
    /**
     * Guards completion so onRewardedVideoCompleted is reported at most once for this adapter
     * instance; nothing in this class sets it back to false.
     */
    private boolean rewarded = false;
    /**
     * Held weakly, so every callback checks both that the reference exists (null before a load and
     * after onInvalidate) and that its referent has not been cleared.
     */
    private WeakReference<FadsRewardedVideoListener> listener = null;
    /**
     * Kept from the last checkAndInitializeSdk call so onLoaded can pass it to NetworkIdReader
     * when no listener is present.
     */
    private Map<String, Object> localExtras = null;

    private class VerizonInterstitialFactoryListener implements InterstitialAdFactory.InterstitialAdFactoryListener {
        @Override
        public void onLoaded(InterstitialAdFactory interstitialAdFactory, InterstitialAd interstitialAd) {
            // Storing the ad here is what makes isReady, hasVideoAvailable and isRewarded return
            // true.
            verizonInterstitialAd = interstitialAd;
            VerizonAdapterConfiguration.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadSuccess();
            } else {
                // Loaded without a listener to report to: record the skipped cached ad
                AnalyticsEvents.INSTANCE.sendEvent(
                        "ad_rewarded_skip_cached",
                        "rewarded",
                        NetworkIdReader.parseLiidNetworkId(localExtras),
                        null
                );
            }
        }

        @Override
        public void onError(InterstitialAdFactory interstitialAdFactory, ErrorInfo errorInfo) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            // The failure is reported to the listener even when errorInfo is null; only the logged
            // description depends on it.
            if (errorInfo != null) {
                FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), errorInfo.getDescription());
            }
        }
    }

    /**
     * Passed to factory.load and receives the lifecycle events of the loaded ad once it is shown.
     */
    private class VerizonInterstitialListener implements InterstitialAd.InterstitialAdListener {

        @Override
        public void onShown(InterstitialAd interstitialAd) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoStarted();
            }
        }

        @Override
        public void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoPlaybackError(LogMessages.REWARDED_REQUEST_ERROR);
            }
        }

        @Override
        public void onEvent(InterstitialAd interstitialAd, String source, String eventId, Map<String, Object> arguments) {
            // Comparing from the constant tolerates a null eventId; any other event id is ignored.
            if (!rewarded && VIDEO_COMPLETE_EVENT_ID.equals(eventId)) {
                if (listener != null && listener.get() != null) {
                    listener.get().onRewardedVideoCompleted();
                }
                rewarded = true;
            }
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
            FadsLogger
                    .Companion
                    .log(ADAPTER_NAME + " %s " + LogMessages.CLICKED.getText());
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoClicked();
            }
        }

        @Override
        public void onAdLeftApplication(InterstitialAd interstitialAd) {
            FadsLogger
                    .Companion
                    .log(ADAPTER_NAME + " onAdLeftApplication:");
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
            FadsLogger
                    .Companion
                    .log(ADAPTER_NAME + " %s onClosed");
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoClosed();
            }
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(
            final Activity launcherActivity,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        // Stored before any early return, so even a failed check leaves these extras for later
        // analytics.
        this.localExtras = localExtras;
        if (serverExtras.isEmpty()) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            return false;
        }

        // Defaults to empty, so a missing siteId key skips initialization instead of failing.
        String siteId = "";
        if (serverExtras.containsKey(SITE_ID_KEY)) {
            siteId = serverExtras.get(SITE_ID_KEY);
        }

        // Short-circuit order matters: the load fails here only when the SDK is not yet
        // initialized, a siteId is present, and initialize returns false. For example, an
        // uninitialized SDK with no siteId passes this check and goes on to the placement check.
        if (!VASAds.isInitialized() &&
                !TextUtils.isEmpty(siteId) &&
                !VASAds.initialize(launcherActivity.getApplication(), siteId)
        ) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            return false;
        }

        // A missing key gives null; TextUtils.isEmpty treats both null and "" as missing.
        placementId = serverExtras.get(PLACEMENT_ID_KEY);
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            return false;
        }

        // Marks the launcher activity as RESUMED in the SDK's activity state; this is skipped
        // silently if no manager is available.
        final ActivityStateManager activityStateManager = VASAds.getActivityStateManager();
        if (activityStateManager != null) {
            activityStateManager.setState(launcherActivity, ActivityStateManager.ActivityState.RESUMED);
        }
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(
            Activity launcherActivity,
            FadsRewardedVideoListener listener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras
    ) throws Exception {
        // Set before the check so that the failure paths inside checkAndInitializeSdk have a
        // listener to notify.
        this.listener = new WeakReference<>(listener);
        if (!checkAndInitializeSdk(launcherActivity, localExtras, serverExtras)) {
            return;
        }
        // Location use is turned off before every load, not only on first initialization.
        VASAds.setLocationEnabled(false);
        final InterstitialAdFactory interstitialAdFactory = new InterstitialAdFactory(
                launcherActivity,
                placementId,
                new VerizonInterstitialFactoryListener()
        );
        final VerizonInterstitialListener interstitialListener = new VerizonInterstitialListener();
        // The outcome arrives asynchronously through VerizonInterstitialFactoryListener's onLoaded
        // or onError, not through a return value.
        interstitialAdFactory.load(interstitialListener);
    }

    /**
     * hasVideoAvailable, isReady and isRewarded all reduce to whether a loaded ad is currently
     * held.
     */
    @Override
    protected boolean hasVideoAvailable() {
        return isReady();
    }

    @Override
    protected boolean isReady() {
        return verizonInterstitialAd != null;
    }

    public boolean isRewarded() {
        return hasVideoAvailable();
    }

    @Override
    protected void onInvalidate() {
        // Destroying and clearing the ad makes isReady false; clearing the listener makes every
        // later SDK callback skip reporting.
        if (verizonInterstitialAd != null) {
            verizonInterstitialAd.destroy();
            verizonInterstitialAd = null;
        }
        listener = null;
    }

    @Override
    protected void show() {
        // The ad is shown on the activity held by FadsKitComponent rather than the launcher
        // activity passed to the load. When no ad is held, a load failure with ACTIVITY_IS_NULL is
        // reported. When the component or its activity is null, nothing is shown and nothing is
        // reported.
        VerizonAdapterConfiguration.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (verizonInterstitialAd != null) {
                    final FadsKitComponent fadsKitComponent = FadsKitComponent.Companion.getInstance();
                    if (verizonInterstitialAd != null
                            && fadsKitComponent != null
                            && fadsKitComponent.getActivity() != null) {
                        verizonInterstitialAd.show(fadsKitComponent.getActivity());
                    }
                } else {
                    if (listener != null && listener.get() != null) {
                        listener.get().onRewardedVideoLoadFailure(LogMessages.ACTIVITY_IS_NULL);
                    }
                }
            }
        });
        // Runs immediately after posting, so it is logged before the runnable decides whether the
        // ad is shown.
        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), listener);
    }

    @Override
    protected void showVideo() {
        show();
    }

    /**
     * This adapter supplies no creative id, revenue or reward data; all four getters return null.
     */
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return null;
    }
}
