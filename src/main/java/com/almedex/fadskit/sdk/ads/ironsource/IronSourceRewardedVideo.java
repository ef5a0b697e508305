/*
 * Connects IronSource's demand-only rewarded video to the FadsKit rewarded-video base class. The
 * base calls loadWithSdkInitialized, which stores the listener, applies consent, picks the
 * instance id, registers this object with IronSource and starts a load. IronSource then reports
 * back through the ISDemandOnlyRewardedVideoListener methods, and each of them forwards to the
 * stored listener when one is set. Load, availability check and show all use the shared
 * mInstanceId, so a show targets whichever instance was last loaded. After onInvalidate clears the
 * listener, a late load success becomes an analytics event instead of a callback.
 */
package com.almedex.fadskit.sdk.ads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.JsonUtils;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.device.ActivityLifecycleAdapter;
import com.almedex.fadskit.device.ActivityLifecycleCallbacks;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Map;

import kotlin.Unit;

/**
 * Rewarded video adapter for IronSource
 */
public class IronSourceRewardedVideo extends FadsCustomEventRewardedVideo implements ISDemandOnlyRewardedVideoListener {
    /**
     * Server-extras key whose value, when non-empty, replaces the current instance id.
     */
    private final String INSTANCE_ID_KEY = "instanceId";
    private final String ADAPTER_NAME = IronSourceRewardedVideo.class.getSimpleName();
    /**
     * Starts as "0" and is used whenever server extras carry no instance id; it is read by
     * loading, availability checks and showing.
     */
    private String mInstanceId = "0";
    private FadsRewardedVideoListener listener = null;
    /**
     * Kept so the load-success callback can still read the network id for analytics after the
     * listener has been cleared.
     */
    private Map<String, Object> localExtras = null;

    /**
     * IronSource sdk manual lifecycle control
     */
    private ActivityLifecycleCallbacks fadsKitLifecycleListener = new ActivityLifecycleAdapter() {
        @Override
        public void onResume(Activity activity) throws Exception {
            IronSource.onResume(activity);
        }

        @Override
        public void onPause(Activity activity) throws Exception {
            IronSource.onPause(activity);
        }
    };

    /**
     * Stores the local extras and enables IronSource consent only when the component exists, has
     * an activity, and both GDPR settings flags are true; otherwise consent is left unchanged. It
     * returns false in every case.
     */
    @Override
    protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        FadsKitComponent sdk = FadsKitComponent.Companion.getInstance();
        if (sdk != null
                && sdk.getActivity() != null
                && sdk.getSettings().getBoolean("fAdsKitSetGDPRisApply")
                && sdk.getSettings().getBoolean("fAdsKitSetGDPRisConsented")) {
            IronSource.setConsent(true);
        }
        return false;
    }

    @Override
    protected ActivityLifecycleCallbacks getLifecycleListener() {
        // Gives the base class the adapter that forwards activity resume and pause to IronSource;
        // after onInvalidate this returns null.
        return fadsKitLifecycleListener;
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return null;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, FadsRewardedVideoListener fadsRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // The listener is stored before this object is registered with IronSource, so callbacks
        // that arrive during the load find a target.
        listener = fadsRewardedVideoListener;
        checkAndInitializeSdk(activity, localExtras, serverExtras);
        // A missing or empty value keeps the previous id; for example, {"instanceId":"7"} loads
        // instance "7", while {} loads "0" on a first call.
        if (!TextUtils.isEmpty(serverExtras.get(INSTANCE_ID_KEY))) {
            mInstanceId = serverExtras.get(INSTANCE_ID_KEY);
        }
        // This object must be registered before the load starts, or the load result callbacks
        // would not reach it.
        IronSource.setISDemandOnlyRewardedVideoListener(this);
        //load the video
        IronSource.loadISDemandOnlyRewardedVideo(activity, mInstanceId);
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Asks IronSource about the instance id from the most recent load, not about any instance
        // in general.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceId);
    }

    @Override
    protected void onInvalidate() {
        // With the listener cleared, later IronSource callbacks only log or send analytics.
        listener = null;
        fadsKitLifecycleListener = null;
        // The lambda returns Unit.INSTANCE because the Kotlin function type it implements returns
        // Unit.
        JsonUtils.runSafely(() -> {
            IronSource.removeRewardedVideoListener();
            return Unit.INSTANCE;
        });

    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        // The listener always receives the generic REWARDED_REQUEST_ERROR; IronSource's own
        // message is only logged, and only when an error object is present.
        if (listener != null)
            listener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
        if (ironSourceError != null)
            FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        if (listener != null) {
            //advertiser has got ad callback that ad is cached in network and ready to show by user click
            listener.onRewardedVideoLoadSuccess();
        } else {
            // No listener means the ad finished loading after invalidation, so the cached ad is
            // recorded as skipped, with the network id parsed from the stored local extras.
            AnalyticsEvents.Companion.sendEvent(
                    "ad_rewarded_skip_cached",
                    "rewarded",
                    NetworkIdReader.parseLiidNetworkId(localExtras),
                    null
            );
        }
        FadsLogger.Companion.log(LogMessages.REWARDED_CACHED.getText(), this.getClass().getName(), listener);
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        if (listener != null)
            //advertiser has got view callback that ad will be shown immediate
            listener.onRewardedVideoStarted();
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {

        IronSourceAdapterConfiguration.getErrorCode(ironSourceError);
        // A show failure is reported to the listener as a playback error, not as a load failure.
        if (listener != null)
            listener.onRewardedVideoPlaybackError(LogMessages.REWARDED_REQUEST_ERROR);
        //fAds logger
        FadsLogger.Companion.log(ADAPTER_NAME + "  %s %s %s", LogMessages.REWARDED_LOAD_FAILED.getText(), ironSourceError.getErrorMessage(), listener);

    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        if (listener != null)
            //advertiser has got callback that user did click
            listener.onRewardedVideoClicked();
        FadsLogger.Companion.log(ADAPTER_NAME + " %s %s %s", LogMessages.REWARDED_CLICK_TO_SHOW.getText(), instanceId, " :onRewardedVideoAdClicked");
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        // IronSource's reward event maps to completion, which is where the user earns the reward.
        if (listener != null)
            //advertiser has got view callback that video ad is completed and need to reward user
            listener.onRewardedVideoCompleted();
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        if (listener != null)
            //advertiser has got view callback that video ad was closed
            listener.onRewardedVideoClosed();
        FadsLogger.Companion.log(ADAPTER_NAME + "%s %s %s", instanceId, LogMessages.REWARDED_STATE_CLOSED, listener);
    }

    @Override
    protected void showVideo() {
        //show ad to user
        IronSource.showISDemandOnlyRewardedVideo(mInstanceId);
        // The show call uses the same mInstanceId as the load, so a load must have come first for
        // that id.
        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), listener);
    }
}
