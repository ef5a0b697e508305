/*
 * Loads and shows a Google Mobile Ads rewarded ad for the kit's rewarded-video adapter layer.
 * loadWithSdkInitialized stores the listener and extras, builds an AdRequest and a process-wide
 * RequestConfiguration from the local extras, then calls RewardedAd.load with
 * mRewardedAdLoadCallback. A successful load keeps the ad in mRewardedAd, and its response id
 * becomes the creative id. showVideo presents the stored ad: the reward callback records type and
 * amount, and the full-screen callback forwards impression, show failure and dismissal to the
 * listener. Dismissal with a listener attached calls onInvalidate, which drops the ad, so another
 * load must finish before the next show.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Creates and displays a rewarded {@link com.google.android.gms.ads.rewarded.RewardedAd} for an associated GooglePlay Ads Unit id.
 */
public class GooglePlayServicesRewardedVideoFads extends FadsCustomEventRewardedVideo {

    @NonNull
    private static final String ADAPTER_NAME = "GooglePlayServicesRewardedVideoFads";

    @NonNull
    private static final String KEY_CONTENT_URL = "contentUrl";

    @NonNull
    private static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";

    @NonNull
    private static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";


    /**
     * Set only by onAdLoaded and cleared only by onInvalidate; whether it is non-null is all that
     * hasVideoAvailable and isReady report.
     */
    @Nullable
    private RewardedAd mRewardedAd = null;

    /**
     * A weak reference does not stop the activity from being collected; once get() returns null, a
     * load reports LOAD_FAILED and showVideo reports REWARDED_REQUEST_ERROR.
     */
    @Nullable
    private WeakReference<Activity> mWeakActivity = null;

    @Nullable
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration = null;

    /**
     * Replaced on every load and cleared by onInvalidate, so each callback below checks it for
     * null before use.
     */
    @Nullable
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;

    /**
     * Kept so that onAdLoaded can read the network id for the analytics event when no listener is
     * attached.
     */
    @Nullable
    private Map<String, Object> localExtras = null;

    /**
     * rewardType and rewardAmount are filled by the reward callback during showVideo, and
     * responseId by onAdLoaded; the getters below return them as they stand.
     */
    @Nullable
    private String rewardType = null, rewardAmount = null, responseId = null;

    private final RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // An asynchronous load failure reaches the listener as LOAD_FAILED, and the
                    // SDK's own message goes only to the log.
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
                    }
                    if (loadAdError != null)
                        FadsLogger.Companion
                                .log(
                                        LogMessages.REWARDED_LOAD_FAILED.getText(), loadAdError.getMessage()
                                );
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    if (
                            mRewardedAd != null
                                    && mRewardedAd.getResponseInfo() != null
                                    && mRewardedAd.getResponseInfo().getResponseId() != null
                    ) {
                        // responseId is only overwritten when the response carries an id, so
                        // otherwise it keeps the value from an earlier load.
                        responseId = mRewardedAd.getResponseInfo().getResponseId();
                    }
                    // The full-screen callback is attached only when a listener waits; without one
                    // the ad still stays in mRewardedAd, so hasVideoAvailable becomes true even
                    // though only the skip event is sent.
                    if (fadsRewardedVideoListener != null) {
                        mRewardedAd.setFullScreenContentCallback(mRewardedAdCallback);
                        fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
                    } else {
                        // No listener is waiting for this ad: report it as skipped
                        AnalyticsEvents.INSTANCE.sendEvent(
                                "ad_rewarded_skip_cached",
                                "rewarded",
                                NetworkIdReader.parseLiidNetworkId(localExtras),
                                responseId
                        );
                    }
                }
            };

    private final FullScreenContentCallback mRewardedAdCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoClosed();
                        // Invalidating after the close callback clears the shown ad, so
                        // hasVideoAvailable is false until the next load succeeds.
                        onInvalidate();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (fadsRewardedVideoListener != null) {
                        // The ad stays stored after a show failure, because only dismissal
                        // invalidates it.
                        fadsRewardedVideoListener.onRewardedVideoPlaybackError(LogMessages.SHOW_FAILED);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (fadsRewardedVideoListener != null) {
                        // The impression callback is what the listener receives as the playback
                        // start.
                        fadsRewardedVideoListener.onRewardedVideoStarted();
                    }
                }
            };
    public GooglePlayServicesRewardedVideoFads() {
        mGooglePlayServicesAdapterConfiguration = new GooglePlayServicesAdapterConfiguration();
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> extras,
                                            @NonNull Map<String, String> serverExtras) {
        // Returns false for every input; this adapter does no SDK setup of its own here.
        return false;
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        // The response id of the latest load that carried one, or null before any such load.
        return responseId;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardAmount() {
        return rewardAmount;
    }

    @Nullable
    @Override
    protected String getRewardType() {
        return rewardType;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mRewardedAd != null;
    }

    @Override
    protected boolean isReady() {
        // Ready exactly when a loaded ad is stored.
        return hasVideoAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(
            @NonNull Activity activity,
            @NonNull FadsRewardedVideoListener fadsRewardedVideoListener,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras
    ) throws Exception {

        // The listener and extras are stored before the unit id is checked, so even a rejected
        // request replaces the previous listener.
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = fadsRewardedVideoListener;
        final String adUnitId = serverExtras.get("adUnitID");

        // A missing or empty "adUnitID" fails at once with REWARDED_REQUEST_ERROR, and no request
        // is sent.
        if (TextUtils.isEmpty(adUnitId)) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            return;
        }
        mWeakActivity = new WeakReference<>(activity);
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        final Object contentUrlObject = localExtras.get(KEY_CONTENT_URL);
        // Only a String value is used as the content URL; any other type, or an empty string,
        // leaves the request without one.
        final String contentUrl = contentUrlObject instanceof String
                ? (String) contentUrlObject
                : null;

        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }

        // Both helpers receive the builder before build(), so whatever they add becomes part of
        // this request.
        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(adRequestBuilder);
        GooglePlayServicesAdapterConfiguration.forwardRdpIfSet(adRequestBuilder);

        RequestConfiguration.Builder requestConfigBuilder = new RequestConfiguration.Builder();
        final Object cOppaEnabledObject =
                localExtras.get(TAG_FOR_CHILD_DIRECTED_KEY);
        // A Boolean true maps to TRUE and false to FALSE; anything else, including a missing key
        // or the string "true", maps to UNSPECIFIED.
        final Boolean cOppaEnabled =
                cOppaEnabledObject instanceof Boolean
                        ? (Boolean) cOppaEnabledObject
                        : null;
        if (cOppaEnabled != null)
            if (cOppaEnabled)
                requestConfigBuilder.setTagForChildDirectedTreatment(
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            else
                requestConfigBuilder.setTagForChildDirectedTreatment(
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        else
            requestConfigBuilder.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);

        final Object uneCoppaEnabledObject =
                localExtras.get(TAG_FOR_UNDER_AGE_OF_CONSENT_KEY);

        // Same mapping as the child-directed flag: only a real Boolean value sets TRUE or FALSE,
        // every other value gives UNSPECIFIED.
        final Boolean uneCoppaEnabled =
                uneCoppaEnabledObject instanceof Boolean
                        ? (Boolean) uneCoppaEnabledObject
                        : null;
        if (uneCoppaEnabled != null) {
            if (uneCoppaEnabled)
                requestConfigBuilder.setTagForUnderAgeOfConsent(
                        RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
            else
                requestConfigBuilder.setTagForUnderAgeOfConsent(
                        RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        } else
            requestConfigBuilder.setTagForUnderAgeOfConsent(
                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        // MobileAds.setRequestConfiguration is global to the SDK, so these tags also apply to
        // later requests made by other code in the process.
        MobileAds.setRequestConfiguration(requestConfigBuilder.build());

        final AdRequest adRequest = adRequestBuilder.build();

        // When the activity has been collected, no request is made and the listener gets
        // LOAD_FAILED.
        if (mWeakActivity != null && mWeakActivity.get() != null){
            try {
                RewardedAd.load(
                        mWeakActivity.get(),
                        adUnitId,
                        adRequest,
                        mRewardedAdLoadCallback
                );

            } catch (Exception e) {
                // Only exceptions thrown while starting the load land here; failures reported
                // later arrive through onAdFailedToLoad.
                FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), this.getClass().getName(), e.getLocalizedMessage());
                if (this.fadsRewardedVideoListener != null){
                    this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
                }
                return;
            }
        }
        else {
            if (this.fadsRewardedVideoListener != null){
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
            }
        }

    }

    @Override
    protected void onInvalidate() {
        if (mRewardedAd != null){
            // Reward and response fields are not reset here, so their getters keep returning the
            // last values.
            mRewardedAd = null;
        }
        fadsRewardedVideoListener = null;
    }

    @SuppressLint("SyntheticAccessor")
    @Override
    protected void showVideo() {
        // Showing needs both a stored ad and a live activity; otherwise the listener is told
        // through its load-failure method with REWARDED_REQUEST_ERROR.
        if (hasVideoAvailable()  && mWeakActivity != null &&
                mWeakActivity.get() != null && mRewardedAd != null)
            mRewardedAd.show(
                    mWeakActivity.get(),
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem item) {
                            rewardType = item.getType();
                            // The amount is stored as text, so a reward of 10 is kept as "10",
                            // before completion is reported.
                            rewardAmount = String.valueOf(item.getAmount());
                            if (fadsRewardedVideoListener != null)
                                fadsRewardedVideoListener.onRewardedVideoCompleted();
                        }
                    });
        else if (fadsRewardedVideoListener !=null)
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);

        // Logged on both branches, recording whether an ad is still stored right after the show
        // call.
        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), hasVideoAvailable());
    }
}
