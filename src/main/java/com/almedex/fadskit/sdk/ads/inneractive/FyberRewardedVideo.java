/*
 * Adapts an Inneractive ad spot to the kit's rewarded-video custom event. A load builds a fresh
 * spot with a fullscreen unit controller and requests an ad for the configured spot id. The
 * request outcome becomes a load success or a mapped failure reason. Showing attaches event and
 * video-content listeners to the spot's selected controller and shows it on the kit's current
 * activity, forwarding impression, click, dismissal, completion and playback-error events. The
 * stored listener is shared by all these callbacks; onInvalidate destroys the spot and clears it,
 * so later callbacks are dropped, or a late load success is sent as an analytics event.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

import android.app.Activity;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.util.Map;

public class FyberRewardedVideo extends FadsCustomEventRewardedVideo {

    /**
     * Used as the prefix of the click log message.
     */
    private final String ADAPTER_NAME = FyberRewardedVideo.class.getSimpleName();
    /**
     * Starts empty, so a first load whose config lacks the spotId and appId pair reports a
     * configuration error.
     */
    private String mSpotId = "";
    /**
     * Replaced on each load that has a spot id and destroyed by onInvalidate; both readiness
     * checks read it.
     */
    private InneractiveAdSpot mRewardedSpot = null;
    /**
     * Each SDK callback checks this for null, and onInvalidate clears it, which is how callbacks
     * after invalidation are ignored.
     */
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;
    /**
     * Kept only so the network id can be parsed from it for the skip-cached analytics event.
     */
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean hasVideoAvailable() {
        // False before any load, after onInvalidate, and while the SDK has not yet reported the
        // spot ready.
        return mRewardedSpot != null && mRewardedSpot.isReady();
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(final Activity context,
                                          final FadsRewardedVideoListener listener,
                                          Map<String, Object> localExtras,
                                          Map<String, String> networkConfigMap) throws Exception {
        this.localExtras = localExtras;
        fadsRewardedVideoListener = listener;

        // Both keys must be present even though only spotId is read; if either is missing, mSpotId
        // keeps whatever value it already had.
        if (networkConfigMap.containsKey("spotId") && networkConfigMap.containsKey("appId")) {
            mSpotId = networkConfigMap.get("spotId");
        }
        // isEmpty covers both a null map value and "", so a config with spotId set to "" also
        // fails here without making a request.
        if (TextUtils.isEmpty(mSpotId)) {
            listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // The previous spot is destroyed before it is replaced, so a reload does not leave the
            // old one alive.
            if (mRewardedSpot != null) {
                mRewardedSpot.destroy();
            }
            mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();

            // The controller is attached before the request because showVideo fetches it with
            // getSelectedUnitController and casts it to this fullscreen type.
            mRewardedSpot.addUnitController(controller);

            InneractiveAdRequest request = new InneractiveAdRequest(mSpotId);
            // Registered before requestAd so the asynchronous outcome is delivered to this
            // listener.
            mRewardedSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
                    } else {
                        // If the ad arrives after onInvalidate cleared the listener, it is
                        // recorded as a skipped cached ad, tagged with the network id parsed from
                        // this load's extras.
                        AnalyticsEvents.INSTANCE.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
                    }
                    // Logs the listener passed to this load rather than the field.
                    FadsLogger.Companion.log(LogMessages.REWARDED_CACHED.getText(), this.getClass().getName(), listener);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), inneractiveErrorCode);
                    if (fadsRewardedVideoListener != null) {
                        // Error mapping: CONNECTION_ERROR becomes NO_CONNECTION,
                        // CONNECTION_TIMEOUT becomes NETWORK_TIMEOUT, NO_FILL stays NO_FILL, and
                        // any other code becomes SERVER_ERROR.
                        if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NO_CONNECTION);
                        } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NETWORK_TIMEOUT);
                        } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NO_FILL);
                        } else {
                            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.SERVER_ERROR);
                        }
                    }
                }
            });

            mRewardedSpot.requestAd(request);
        }
    }

    @Override
    protected void showVideo() {
        // Same test as hasVideoAvailable; if it fails, REWARDED_REQUEST_ERROR is reported through
        // the load-failure callback.
        if (mRewardedSpot != null && mRewardedSpot.isReady()) {
            // The cast holds because the fullscreen controller is the only unit controller the
            // load attaches.
            InneractiveFullscreenUnitController ufc = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();

            //Setting up listeners
            ufc.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                @Override
                public void onAdImpression(InneractiveAdSpot adSpot) {
                    // The SDK impression is what the kit treats as the video having started.
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoStarted();
                    }
                }

                @Override
                public void onAdClicked(InneractiveAdSpot adSpot) {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoClicked();
                    }
                    FadsLogger.Companion.log(ADAPTER_NAME + " %s %s ", LogMessages.REWARDED_CLICK_TO_SHOW.getText(), " :onAdClicked");
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                }

                @Override
                public void onAdDismissed(InneractiveAdSpot adSpot) {
                    // Dismissal reports closed only. Completion is reported by onCompleted below
                    // when playback finishes.
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoClosed();
                    }
                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                }
            });

            // A new content controller is made on each show; its onCompleted is the only place
            // completion is reported.
            InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
            videoController.setEventsListener(new VideoContentListener() {
                @Override
                public void onProgress(int i, int i1) {
                }

                @Override
                public void onCompleted() {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoCompleted();
                    }
                }

                @Override
                public void onPlayerError() {
                    if (fadsRewardedVideoListener != null) {
                        fadsRewardedVideoListener.onRewardedVideoPlaybackError(LogMessages.VIDEO_PLAYBACK_ERROR);
                    }
                }
            });

            // Added before show so the video events of this playback reach the listener above.
            ufc.addContentController(videoController);
            // The ad is shown on the kit's current activity, not on the activity passed to the
            // load.
            FadsKitComponent component = FadsKitComponent.Companion.getComponent();
            if (component != null && component.getActivity() != null) {
                ufc.show(component.getActivity());
            } else {
                if (fadsRewardedVideoListener != null) {
                    // With no activity the ad stays loaded but unshown, and the failure goes
                    // through the load-failure callback as ACTIVITY_IS_NULL.
                    fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ACTIVITY_IS_NULL);
                }
            }
        } else {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
        }
        // Logged after every show attempt, including both failure branches.
        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), fadsRewardedVideoListener);
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity activity,
                                            Map<String, Object> launcherParams,
                                            Map<String, String> assetsParams) throws Exception {
        // No separate SDK setup step is done here, so this reports success and loading proceeds
        // straight away.
        return true;
    }

    @Override
    protected void onInvalidate() {
        if (mRewardedSpot != null) {
            mRewardedSpot.destroy();
            // Nulling the spot makes isReady and hasVideoAvailable return false until the next
            // load.
            mRewardedSpot = null;
        }
        fadsRewardedVideoListener = null;
    }

    @Override
    protected String getCreativeId() {
        // This adapter does not supply creative id, revenue, reward amount or reward type; each
        // getter returns null.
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
