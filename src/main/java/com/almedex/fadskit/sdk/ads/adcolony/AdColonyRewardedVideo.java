/*
 * Adapts the AdColony SDK to the rewarded-video custom event contract, from one-time SDK setup
 * through loading, readiness polling, showing and teardown. checkAndInitializeSdk configures
 * AdColony once per process, and loadWithSdkInitialized then requests an interstitial for a zone
 * and starts a one-second poll. The fill callback stores the ad in a static zone map, the poll
 * copies it into mAd, and a main-thread step then reports load success or failure. Callbacks reach
 * the host through a static weak listener reference that the latest load replaces and onInvalidate
 * clears.
 */
package com.almedex.fadskit.sdk.ads.adcolony;

import android.app.Activity;
import android.os.Handler;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.BidParamsJsonMapper;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdColonyRewardedVideo extends FadsCustomEventRewardedVideo {
    private static final String ADAPTER_NAME = AdColonyRewardedVideo.class.getSimpleName();

    private AdColonyAdOptions mAdColonyAdOptions = new AdColonyAdOptions();
    private AdColonyAppOptions mAdColonyAppOptions;
    private String mAdColonyClientOptions = "";
    /**
     * Shared by all instances and set only after a successful setup, so later calls to
     * checkAndInitializeSdk return false without touching the SDK again.
     */
    private static boolean sInitialized;

    /**
     * Maps a zone id to its filled ad: a load first stores null for the zone, and onRequestFilled
     * later stores the ad, which is what the poll looks for.
     */
    private static WeakHashMap<String, com.adcolony.sdk.AdColonyInterstitial> sZoneIdToAdMap =
            new WeakHashMap<>();
    private com.adcolony.sdk.AdColonyInterstitial mAd;
    private boolean mIsLoading = false;
    private Map<String, Object> localExtras = null;

    /**
     * Static, so the zone id of the most recent load is the one every instance polls, cleans up
     * and reports as its network id.
     */
    private static String mZoneId = "YOUR_CURRENT_ZONE_ID";

    /**
     * Static and weak: the listener from the latest load receives callbacks from all instances,
     * and the host listener is not kept alive by this class.
     */
    private static WeakReference<FadsRewardedVideoListener> listener = null;

    private String rewardType = null;
    private String rewardAmount = null;

    /**
     * Single thread that runs the availability poll; shutdownNow on it stops the poll once an ad
     * is found or the instance is invalidated.
     */
    private final ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Created without a looper argument, so posted work runs on the looper of the thread that
     * built this instance.
     */
    private final Handler mHandler = new Handler();

    @Override
    public boolean checkAndInitializeSdk(Activity launcherActivity,
                                         Map<String, Object> localExtras,
                                         Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        // Locks on the class so that concurrent instances cannot both pass the sInitialized check
        // and configure the SDK twice.
        synchronized (AdColonyRewardedVideo.class) {
            if (sInitialized) {
                return false;
            }

            String clientOptions = serverExtras.get("clientoptions");
            if (clientOptions == null)
                clientOptions = "";

            String adColonyAppId =
                    AdColonyAdapterConfiguration.getAdColonyParameter("app_id", serverExtras);

            String allAdColonyZoneIds =
                    AdColonyAdapterConfiguration.getAdColonyParameter("all_zone_ids", serverExtras);
            // Stays null when all_zone_ids is missing, which the check below treats the same as an
            // empty list.
            String[] allAdColonyZoneIdsArray = null;
            if (allAdColonyZoneIds != null) {
                allAdColonyZoneIdsArray = BidParamsJsonMapper.parseZoneIds(allAdColonyZoneIds);
            }
            // When no load has set the static listener yet, the abort only logs, because no
            // listener is there to notify.
            if (adColonyAppId == null) {
                abortRequestForIncorrectParameter("app_id");
                return false;
            }

            if (allAdColonyZoneIdsArray == null || allAdColonyZoneIdsArray.length == 0) {
                abortRequestForIncorrectParameter("zone_id");
                return false;
            }
            mAdColonyClientOptions = clientOptions;
            if (null == mAdColonyAppOptions) {
                mAdColonyAppOptions = AdColonyAdapterConfiguration.getAdColonyAppOptionsAndSetConsent();
            }

            AdColonyAdapterConfiguration.checkAndConfigureAdColonyIfNecessary(launcherActivity, adColonyAppId, allAdColonyZoneIdsArray);
            // Set only on the success path, so a setup that failed on a missing parameter is tried
            // again on the next call.
            sInitialized = true;
            return true;
        }
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity,
                                          final FadsRewardedVideoListener customEventRewardedVideoListener,
                                          Map<String, Object> localExtras,
                                          Map<String, String> serverExtras) throws Exception {
        // Replaces the listener for every instance, since the reference is static.
        listener = new WeakReference<>(customEventRewardedVideoListener);
        String clientOptions = serverExtras.get("clientoptions");
        if (clientOptions == null)
            clientOptions = "";

        String adColonyAppId =
                AdColonyAdapterConfiguration.getAdColonyParameter("app_id", serverExtras);
        String adColonyZoneId =
                AdColonyAdapterConfiguration.getAdColonyParameter("zone_id", serverExtras);
        String allAdColonyZoneIds =
                AdColonyAdapterConfiguration.getAdColonyParameter("all_zone_ids", serverExtras);
        String[] allAdColonyZoneIdsArray = null;
        if (allAdColonyZoneIds != null) {
            allAdColonyZoneIdsArray = BidParamsJsonMapper.parseZoneIds(allAdColonyZoneIds);
        }
        if (adColonyAppId == null) {
            abortRequestForIncorrectParameter("app_id");
            return;
        }

        // Unlike setup, a load also needs the single zone_id it will request, in addition to a
        // non-empty all_zone_ids list.
        if (adColonyZoneId == null || allAdColonyZoneIdsArray == null || allAdColonyZoneIdsArray.length == 0) {
            abortRequestForIncorrectParameter("zone_id");
            return;
        }

        mZoneId = adColonyZoneId;
        mAdColonyClientOptions = clientOptions;

        if (null == mAdColonyAppOptions) {
            mAdColonyAppOptions = AdColonyAdapterConfiguration.getAdColonyAppOptionsAndSetConsent();
        }

        AdColonyAdapterConfiguration.checkAndConfigureAdColonyIfNecessary(activity, adColonyAppId, allAdColonyZoneIdsArray);

        // Applies app options only when mAdColonyAppOptions is still null.
        setUpGlobalSettings();

        // Stores null for this zone so that an ad left from an earlier request does not count as
        // available until the new request fills.
        sZoneIdToAdMap.put(mZoneId, null);

        // The constructor ignores its options argument; the options are passed separately to
        // requestInterstitial below.
        AdColonyListener adColonyListener = new AdColonyListener(mAdColonyAdOptions);

        // The reward listener is registered globally on AdColony, so the latest listener object
        // receives rewards for any zone.
        AdColony.setRewardListener(adColonyListener);
        AdColony.requestInterstitial(mZoneId, adColonyListener, mAdColonyAdOptions);
        // Readiness is found by polling the zone map, not in the fill callback, so success is
        // reported up to about a second after the fill.
        scheduleOnVideoReady();
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    public void showVideo() {
        // Needs an ad that the poll has copied into mAd and that has not expired; otherwise the
        // host gets a playback error instead of a show.
        if (hasVideoAvailable() && mAd != null) {
            mAd.show();
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoPlaybackError(LogMessages.REWARDED_REQUEST_ERROR);
            }
            FadsLogger.INSTANCE.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(),
                    getClass().getName(), listener);
        }
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected void onInvalidate() {
        com.adcolony.sdk.AdColonyInterstitial ad = sZoneIdToAdMap.get(mZoneId);
        if (ad != null) {
            cleanUp(ad);
        }
        // Stops any pending poll so that no success callback can arrive after invalidation.
        mScheduledThreadPoolExecutor.shutdownNow();
        listener = null;
        rewardAmount = null;
        rewardType = null;
    }

    @Override
    public boolean hasVideoAvailable() {
        return mAd != null && !mAd.isExpired();
    }

    @Override
    protected String getRewardAmount() {
        return rewardAmount;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return rewardType;
    }

    /**
     * Destroys the ad and removes the map entry under the ad's own zone id, which can differ from
     * mZoneId when the ad comes from a callback.
     */
    private static void cleanUp(com.adcolony.sdk.AdColonyInterstitial ad) {
        if (ad != null) {
            ad.destroy();
            if (sZoneIdToAdMap != null) {
                sZoneIdToAdMap.remove(ad.getZoneID());
            }
        }
    }

    /**
     * Logs the missing parameter name, for example "app_id", and reports a load failure to the
     * static listener when one is set.
     */
    private void abortRequestForIncorrectParameter(String parameterName) {
        AdColonyAdapterConfiguration.logAndFail("rewarded video request" + LogMessages.EMPTY_SPACE + parameterName);
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
        }
        FadsLogger.INSTANCE.log(LogMessages.REWARDED_LOAD_FAILED.getText(), parameterName);
    }

    private class AdColonyListener extends AdColonyInterstitialListener implements AdColonyRewardListener, CustomEventRewardedVideoListener {

        /**
         * Makes sure the close callback fires at most once: a failed reward closes early, and the
         * later onClosed then does nothing.
         */
        private Boolean videoClosed = false;
        AdColonyListener(AdColonyAdOptions adColonyAdOptions) {
        }

        private String getAdNetworkId() {
            return mZoneId;
        }

        @Override
        public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
            FadsLogger.INSTANCE.log(LogMessages.AD_IS_EXPIRED.getText(), ADAPTER_NAME);
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedExpired();
            }
            cleanUp(ad);
        }

        /**
         * Stores the reward before the success check, so getRewardType and getRewardAmount return
         * values even for an unsuccessful reward.
         */
        @Override
        public void onReward(AdColonyReward adColonyReward) {
            rewardType = adColonyReward.getRewardName();
            // The amount is kept as text, so an amount of 10 becomes "10".
            rewardAmount = String.valueOf(adColonyReward.getRewardAmount());

            if (adColonyReward.success()) {
                if (listener != null && listener.get() != null) {
                    listener.get().onRewardedVideoCompleted();
                }
            } else {
                // If the reward was unsuccessful, assume that the video ended early and close the ad.
                closeAdColonyVideo(adColonyReward.getZoneID());
            }
        }

        /**
         * The poll reads this entry to learn that the load finished.
         */
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
            sZoneIdToAdMap.put(ad.getZoneID(), ad);
        }

        /**
         * Clearing the queue removes the periodic poll task, and resetting mIsLoading lets a later
         * load schedule a new one.
         */
        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            mScheduledThreadPoolExecutor.getQueue().clear();
            mIsLoading = false;
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            FadsLogger.INSTANCE.log(LogMessages.REWARDED_LOAD_FAILED.getText(), zone.isValid());
        }

        @Override
        public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoClicked();
            }
        }

        /**
         * Skipped when onReward already reported the close after an unsuccessful reward.
         */
        @Override
        public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
            if (!videoClosed) {
                closeAdColonyVideo(ad.getZoneID());
            }
        }

        @Override
        public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoStarted();
            }
        }

        private void closeAdColonyVideo(String zoneId) {
            videoClosed = true;
            if (listener != null && listener.get() != null) {
                listener.get().onRewardedVideoClosed();
            }
        }
    }

    /**
     * True only after onRequestFilled has replaced the null placeholder for this zone; onExpiring
     * and cleanUp take the entry away again.
     */
    private boolean isAdAvailable(String zoneId) {
        return sZoneIdToAdMap.get(zoneId) != null;
    }

    private void scheduleOnVideoReady() {
        try {
            // Runs on the executor thread every second; once the ad appears it stops the executor
            // and hands the result to the handler thread.
            final Runnable checkVideoAvailability = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdAvailable(mZoneId)) {
                            mAd = sZoneIdToAdMap.get(mZoneId);
                            mIsLoading = false;
                            mScheduledThreadPoolExecutor.shutdownNow();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Checked again on the handler thread because the ad may
                                        // have expired or been cleaned up between the poll and
                                        // this post.
                                        if (isAdAvailable(mZoneId)) {
                                            mAd = sZoneIdToAdMap.get(mZoneId);
                                            mIsLoading = false;
                                            mScheduledThreadPoolExecutor.shutdownNow();
                                            if (hasVideoAvailable()) {
                                                if (listener != null
                                                        && listener.get() != null) {
                                                    listener.get().onRewardedVideoLoadSuccess();
                                                } else {
                                                    // No listener is left, for example after
                                                    // onInvalidate, so an analytics event records the
                                                    // cached ad instead of a success callback.
                                                    AnalyticsEvents.INSTANCE.sendEvent("ad_rewarded_skip_cached",
                                                            "rewarded",
                                                            NetworkIdReader.parseLiidNetworkId(localExtras), null);
                                                }
                                                FadsLogger.INSTANCE.log(LogMessages.REWARDED_CACHED.getText(),
                                                        getClass().getName(), listener);
                                            } else {
                                                // The map still held the ad but it had expired, so
                                                // the load is reported as failed.
                                                if (listener != null
                                                        && listener.get() != null) {
                                                    listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        FadsLogger.INSTANCE.log(ADAPTER_NAME + "  " + LogMessages.LOAD_FAILED + e.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        FadsLogger.INSTANCE.log(ADAPTER_NAME + "  " + LogMessages.LOAD_FAILED + e.getLocalizedMessage());
                    }
                }
            };
            // mIsLoading blocks a second periodic task while one is running; the first run comes
            // one second after scheduling.
            if (!mIsLoading) {
                mScheduledThreadPoolExecutor.scheduleAtFixedRate(checkVideoAvailability, 1, 1, TimeUnit.SECONDS);
                mIsLoading = true;
            }
        } catch (Exception e) {
            FadsLogger.INSTANCE.log(ADAPTER_NAME + "  " + LogMessages.LOAD_FAILED + e.getLocalizedMessage());
        }
    }

    /**
     * Set up global settings (from the {@link AdColonyAdapterConfiguration#getAdColonyAppOptionsAndSetConsent()})
     * to both {@link AdColonyAppOptions} and {@link AdColony}
     *
     */
    private void setUpGlobalSettings() {

        // Configure AdColony App Options for consent
        if (null == mAdColonyAppOptions) { //initial setup
            // Builds the options from the adapter configuration, which also sets consent, and
            // hands them to AdColony.
            mAdColonyAppOptions =
                    AdColonyAdapterConfiguration
                            .getAdColonyAppOptionsAndSetConsent();

            AdColony.setAppOptions(mAdColonyAppOptions);
        }
    }
}
