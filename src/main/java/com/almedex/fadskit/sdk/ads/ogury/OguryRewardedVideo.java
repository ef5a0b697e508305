/*
 * Adapts an Ogury opt-in video ad to the kit's rewarded-video contract. loadWithSdkInitialized
 * stores the listener and extras, resolves an ad unit id from the server extras, applies consent,
 * creates the ad, registers this object as its listener and starts loading. Ogury's callbacks are
 * then forwarded to the stored listener, and the reward name and value are captured for the
 * getters. onInvalidate drops the ad, listener and reward state, so later callbacks reach no
 * listener.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.app.Activity;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;

import java.util.Map;

class OguryRewardedVideo extends FadsCustomEventRewardedVideo implements OguryOptinVideoAdListener {
    /**
     * Set on each load and cleared by onInvalidate; every callback checks it for null before
     * forwarding.
     */
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;
    private OguryOptinVideoAd oguryOptinVideoAd = null;
    /**
     * Not cleared by onInvalidate, so a late onAdLoaded can still read the network id from it.
     */
    private Map<String, Object> localExtras = null;
    /**
     * Filled only by onAdRewarded when a listener is present and the reward is non-null.
     */
    private String rewardType = null;
    private String rewardAmount = null;
    @Override
    protected String getRevenue() {
        return null;
    }
    @Override
    protected String getCreativeId() {
        return null;
    }
    @Override
    protected String getRewardAmount() {
        return rewardAmount;
    }

    @Override
    protected String getRewardType() {
        return rewardType;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False before any load, after invalidation, and while the ad is still loading.
        return oguryOptinVideoAd != null && oguryOptinVideoAd.isLoaded();
    }

    @Override
    protected void loadWithSdkInitialized(final Activity activity, final FadsRewardedVideoListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = listener;
        try {
            String adUnitId = "";
            // Empty server extras leave the id empty, which the next check reports as a
            // configuration error without creating an ad.
            if (!serverExtras.isEmpty()) {
                adUnitId = OguryCustomConfigurationParser.getAdUnitId(serverExtras);
            }
            if (TextUtils.isEmpty(adUnitId)) {
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            FadsKitComponent component = FadsKitComponent.Companion.getActivity();
            // Consent is passed to Ogury only when a component is available; otherwise this load
            // sets no consent.
            if (component != null) {
                OguryChoiceManagerExternal.setConsent(component.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), "CUSTOM");
            }
            oguryOptinVideoAd = new OguryOptinVideoAd(activity, adUnitId);
            OguryCustomCampaignIdLoader.extractAndSetCampaignId(oguryOptinVideoAd, serverExtras, activity.getApplicationContext().getPackageName());
            // The listener is registered before load() so that the load result reaches this
            // object.
            oguryOptinVideoAd.setListener(this);
            oguryOptinVideoAd.load();
        } catch (Exception e) {
            FadsLogger.Companion.logError(LogMessages.REWARDED_REQUEST_ERROR.getText(),
                    this,
                    localExtras,
                    serverExtras,
                    e.getLocalizedMessage()
            );
            // The listener is assigned before the try block, so this is null only if the caller
            // passed null.
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }


    @Override
    public void onAdClicked() {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoClosed();
        }
    }

    @Override
    public void onAdDisplayed() {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onAdError(OguryError oguryError) {
        if (fadsRewardedVideoListener != null) {
            // Every Ogury error, whatever phase it comes from, is reported as a load failure.
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
        }
        if (oguryError != null) {
            FadsLogger.Companion.logError(LogMessages.REWARDED_LOAD_FAILED.getText(), oguryError.getErrorCode());
        }
    }

    @Override
    public void onAdLoaded() {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
        } else {
            AnalyticsEvents.Companion.sendEvent("ad_rewarded_skip_cached",
                    "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
    }

    @Override
    public void onAdRewarded(OguryReward rewardItem) {
        if (fadsRewardedVideoListener != null) {
            // A null reward still completes the video but leaves the previous type and amount in
            // place.
            if (rewardItem != null) {
                rewardAmount = rewardItem.getValue();
                rewardType = rewardItem.getName();
            }
            fadsRewardedVideoListener.onRewardedVideoCompleted();
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        return false;
    }

    @Override
    protected void showVideo() {
        // Calling this before loading finishes or after invalidation does nothing.
        if (hasVideoAvailable()) {
            oguryOptinVideoAd.show();
        }
    }

    @Override
    protected void onInvalidate() {
        // The local extras are kept so that a late load callback can still be logged.
        oguryOptinVideoAd = null;
        fadsRewardedVideoListener = null;
        rewardType = null;
        rewardAmount = null;
    }
}
