/*
 * Adapts Vungle rewarded video to the Fads rewarded-video interface by driving a shared
 * VungleRouter. The host calls checkAndInitializeSdk, then loadWithSdkInitialized, which reads the
 * placement id from server extras and asks the router to load, then showVideo to play. Router
 * events come back through an inner listener that filters most events by placement and forwards
 * them to the weakly held Fads listener. The router and the initialization flag are static and
 * shared by all instances, while placement id, playing flag and listener belong to each instance.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.app.Activity;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.vungle.warren.AdConfig;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VungleRewardedVideo extends FadsCustomEventRewardedVideo {
    /**
     * Held per instance and replaced on each load, so callbacks go to the listener that loaded
     * this instance last. Once the referent is collected or invalidated, events are silently dropped.
     */
    private WeakReference<FadsRewardedVideoListener> listener;
    //region Private static fields
    private static final String ADAPTER_NAME = VungleRewardedVideo.class.getSimpleName();
    /**
     * Guards first-time setup for the whole process; it is set once under the class lock and never
     * reset in this class.
     */
    private static boolean sInitialized = false;
    /**
     * Reassigned by every constructor from VungleRouter.getInstance(), so all instances end up
     * using the same router reference.
     */
    private static VungleRouter sVungleRouter;
    //endregion

    //region Private custom fields
    private String mAppId;
    /**
     * Keeps this default until server extras contain the placement key.
     */
    private String mPlacementId = VUNGLE_NETWORK_ID_DEFAULT;
    private static final String APP_ID_KEY = "appId";
    private static final String PLACEMENT_ID_KEY = "placementId";
    private static final String VUNGLE_NETWORK_ID_DEFAULT = "placementId";
    private static final String VUNGLE_DEFAULT_APP_ID = "appId";
    private VungleRewardedRouterListener mVungleRewardedRouterListener;
    /**
     * Set on show and on ad start, cleared on each load, ad end and playback error; while it is
     * true, availability updates are ignored.
     */
    private boolean mIsPlaying;
    /**
     * Kept so the availability callback can read the network id for its skip analytics event.
     */
    private Map<String, Object> localExtras = null;
    //endregion

    public VungleRewardedVideo() {
        sVungleRouter = VungleRouter.getInstance();
        mVungleRewardedRouterListener = new VungleRewardedRouterListener();
    }

    //region Parsing Mechanism
    private boolean validateIdsInServerExtras(final Map<String, String> serverExtras) {
        if ((serverExtras.containsKey(PLACEMENT_ID_KEY))) {
            mPlacementId = serverExtras.get(PLACEMENT_ID_KEY);
            // Returns false when the key is missing or its value is null or empty. mPlacementId is
            // assigned before the check, so even an empty value replaces the default.
            if ((mPlacementId != null) && (!mPlacementId.isEmpty())) {
                return true;
            }
        }

        return false;
    }
    //endregion

    @Override
    protected boolean checkAndInitializeSdk(final Activity launcherActivity,
                                            final Map<String, Object> localExtras,
                                            final Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        // The class lock keeps two instances from both seeing sInitialized as false. Only the
        // first call in the process returns true, and that call also parses the placement id,
        // ignoring the result. Later calls return false and leave mPlacementId untouched.
        synchronized (VungleRewardedVideo.class) {
            if (!sInitialized) {
                validateIdsInServerExtras(serverExtras);
                sInitialized = true;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Returns false when the router is null or when it reports the placement as not playable;
        // isReady delegates here.
        return sVungleRouter != null && sVungleRouter.isAdPlayableForPlacement(mPlacementId);
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          final FadsRewardedVideoListener fadsAdAdapterListener,
                                          final Map<String, Object> localExtras,
                                          final Map<String, String> serverExtras) throws Exception {
        // The playing flag is reset so that availability updates for this load are not filtered
        // out by onAdAvailabilityUpdate.
        mIsPlaying = false;
        listener = new WeakReference<>(fadsAdAdapterListener);
        // fail fast if ids are misconfigured
        if (!validateIdsInServerExtras(serverExtras)) {
            if (listener != null && listener.get() != null)
                listener.get().onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Bad ids, a placement the router rejects, and a missing or uninitialized router are the
        // three failure paths. All of them report ADAPTER_CONFIGURATION_ERROR, and only the last
        // one also logs a no-fill message. On success nothing is reported here; the result arrives
        // later through onAdAvailabilityUpdate.
        if (sVungleRouter != null && sVungleRouter.isVungleInitialized()) {
            if (sVungleRouter.isValidPlacement(mPlacementId)) {
                sVungleRouter.loadAdForPlacement(mPlacementId, mVungleRewardedRouterListener);
            } else {
                if (listener != null && listener.get() != null)
                    listener.get().onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            if (listener != null && listener.get() != null)
                listener.get().onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            FadsLogger.companion.log(LogMessages.LOAD_FAILED.getText(), ADAPTER_NAME, LogMessages.NETWORK_NO_FILL.getText());
        }
    }

    @Override
    protected void onInvalidate() {
        if (sVungleRouter != null) {
            // Unregisters this placement from the router so its events stop reaching this
            // instance.
            sVungleRouter.removeRouterListener(mPlacementId);
        }

        mVungleRewardedRouterListener = null;
        // Instance field, so this only silences callbacks for this instance.
        listener = null;
    }

    @Override
    protected void showVideo() {
        FadsLogger.companion.log(LogMessages.SHOW_ATTEMPTED.getText(), ADAPTER_NAME);
        // A default AdConfig with no options set is passed on every show.
        AdConfig adConfig = new AdConfig();

        if (sVungleRouter != null) {
            sVungleRouter.playAdForPlacement(mPlacementId, adConfig);
        }

        // Set even when the router is null. Availability updates are then ignored until a new load
        // or an end or error callback clears the flag.
        mIsPlaying = true;

        FadsLogger.companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), getClass().getName(), listener);
    }

    @Override
    protected String getCreativeId() {
        // No creative id, revenue, reward amount or reward type is exposed; all four getters
        // return null.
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

    /**
     * Receives router events. Every handler except onAdRewarded and onAdLeftApplication acts only
     * when the event's placement id equals mPlacementId.
     */
    private class VungleRewardedRouterListener implements VungleRouterListener {

        @Override
        public void onAdEnd(String placementReferenceId) {
            if (mPlacementId.equals(placementReferenceId)) {
                mIsPlaying = false;
                if (listener != null && listener.get() != null) listener.get().onRewardedVideoClosed();
                // Unregisters from the router once the matching ad has ended.
                if (sVungleRouter != null)
                    sVungleRouter.removeRouterListener(mPlacementId);
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            if (mPlacementId.equals(placementReferenceId)) {
                mIsPlaying = true;
                if (listener != null && listener.get() != null) listener.get().onRewardedVideoStarted();
            }
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {
            if (mPlacementId.equals(placementReferenceId)) {
                mIsPlaying = false;
                if (listener != null && listener.get() != null)
                    listener.get().onRewardedVideoPlaybackError(LogMessages.VIDEO_PLAYBACK_ERROR);
            }
        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
            // Example: an update for the matching placement that arrives while mIsPlaying is true
            // is dropped entirely, whether it says available or not.
            if (mPlacementId.equals(placementReferenceId) && !mIsPlaying) {
                if (isAdAvailable) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onRewardedVideoLoadSuccess();
                    } else {
                        // With no live listener, the cached ad is not reported. Instead an
                        // analytics event records the skip, with the network id parsed from
                        // localExtras.
                        AnalyticsEvents.companion.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
                        return;
                    }
                    return;
                }

                // An unavailable placement is reported as a load failure with VIDEO_PLAYBACK_ERROR
                // and then logged.
                if (listener != null && listener.get() != null)
                    listener.get().onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);

                FadsLogger.companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), isAdAvailable);
            }
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            // Reports completion for any placement id, without the match check that the other
            // callbacks use.
            if (listener != null && listener.get() != null) listener.get().onRewardedVideoCompleted();
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {

        }

        @Override
        public void onAdClick(String placementReferenceId) {
            if (mPlacementId.equals(placementReferenceId)) {
                // The click is logged even when the listener has already been collected.
                if (listener != null && listener.get() != null) listener.get().onRewardedVideoClicked();
                FadsLogger.companion.log(LogMessages.CLICKED.getText(), ADAPTER_NAME);
            }
        }
    }
}
