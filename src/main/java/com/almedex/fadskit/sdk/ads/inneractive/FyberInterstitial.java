/*
 * Adapts an Inneractive SDK full-screen ad to the FadsCustomEventInterstitial contract.
 * loadInterstitial validates the spot id, replaces any previous spot with a new one carrying a
 * fullscreen unit controller, and requests an ad. The request listener reports success, or a
 * mapped failure, to the stored listener. showInterstitial is meant to follow a successful load:
 * it checks readiness, attaches display and video listeners to the selected controller, and shows
 * it on the activity held by FadsKitComponent. onInvalidate destroys the spot and clears the
 * listener, so later callbacks skip reporting.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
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

public class FyberInterstitial extends FadsCustomEventInterstitial {

    /**
     * Current spot; isReady and showInterstitial read it, and onInvalidate destroys it.
     */
    private InneractiveAdSpot mInterstitialSpot = null;
    /**
     * Null after onInvalidate; every callback checks it before use.
     */
    private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener = null;
    /**
     * Holds the extras from the last load.
     */
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean isReady() {
        // Ready only when a spot exists and the SDK reports it ready; this is false before any
        // load and after onInvalidate.
        return mInterstitialSpot != null && mInterstitialSpot.isReady();
    }

    @Override
    protected void loadInterstitial(Context context,
                                    FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.fadsCustomEventInterstitialListener = customEventInterstitialListener;
        String spotId = null;

        // As in the banner adapter, the spot id is taken only when the appId key is also present.
        if (serverExtras.containsKey("spotId") && serverExtras.containsKey("appId")) {
            spotId = serverExtras.get("spotId");
        }

        // A null or empty spot id fails with ADAPTER_CONFIGURATION_ERROR; on this path no spot is
        // created and any previous spot is kept.
        if (TextUtils.isEmpty(spotId)) {
            customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Destroys a spot from a previous load before replacing it, so only the newest spot is
        // held.
        if (mInterstitialSpot != null) {
            mInterstitialSpot.destroy();
        }

        mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
        // showInterstitial casts the selected unit controller to this type, which relies on this
        // controller being added here.
        final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        mInterstitialSpot.addUnitController(controller);
        InneractiveAdRequest request = new InneractiveAdRequest(spotId);

        mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // Load success goes to the listener; if the listener was cleared, analytics gets a
                // skip event instead.
                if (fadsCustomEventInterstitialListener != null) {
                    fadsCustomEventInterstitialListener.onInterstitialLoaded();
                } else {
                    // localExtras here is the loadInterstitial parameter, which shadows the field,
                    // so the id belongs to the request that produced this result.
                    AnalyticsEvents.Companion.sendEvent("ad_interstitial_skip_cached", "interstitial",
                            NetworkIdReader.parseLiidNetworkId(localExtras), null);
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), inneractiveErrorCode);
                // Same mapping as the banner: CONNECTION_ERROR to NO_CONNECTION,
                // CONNECTION_TIMEOUT to NETWORK_TIMEOUT, NO_FILL to NO_FILL, and anything else to
                // SERVER_ERROR.
                if(inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR){
                    if (fadsCustomEventInterstitialListener != null) {
                        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NO_CONNECTION);
                    }
                } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    if (fadsCustomEventInterstitialListener != null) {
                        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NETWORK_TIMEOUT);
                    }
                } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                    if (fadsCustomEventInterstitialListener != null) {
                        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NO_FILL);
                    }
                } else {
                    if (fadsCustomEventInterstitialListener != null) {
                        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.SERVER_ERROR);
                    }
                }
            }
        });
        // The listener is set before requestAd, so the result has a receiver.
        mInterstitialSpot.requestAd(request);
    }

    @Override
    protected void onInvalidate() {
        // The null check lets onInvalidate run before any load or more than once.
        if (mInterstitialSpot != null) {
            mInterstitialSpot.destroy();
            mInterstitialSpot = null;
        }
        // With the listener cleared, later load or display callbacks report nothing.
        this.fadsCustomEventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() {
        FadsLogger.Companion.log(getClass().getCanonicalName() + "show interstital called");
        // Showing before a load finishes or after onInvalidate reports INTERSTITIAL_REQUEST_FAILED
        // instead of showing.
        if (mInterstitialSpot == null || !mInterstitialSpot.isReady()) {
            if (fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
            }
            return;
        }

        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mInterstitialSpot.getSelectedUnitController();
        // Display events are wired at show time, so they are forwarded only for shows started
        // through this method.
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                // A single SDK impression triggers both onInterstitialShown and
                // onInterstitialImpression, in that order.
                if (fadsCustomEventInterstitialListener != null) {
                    fadsCustomEventInterstitialListener.onInterstitialShown();
                    fadsCustomEventInterstitialListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                if (fadsCustomEventInterstitialListener != null)
                    fadsCustomEventInterstitialListener.onInterstitialClicked();
            }

            // Error states and external app or browser transitions are ignored.
            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                if (fadsCustomEventInterstitialListener != null)
                    fadsCustomEventInterstitialListener.onInterstitialDismissed();
            }
        });

        // Attaches a video content controller whose callbacks are empty, so player errors,
        // progress and completion are not forwarded.
        final InneractiveFullscreenVideoContentController videoController
                = new InneractiveFullscreenVideoContentController();
        videoController.setEventsListener(new VideoContentListener() {
            @Override
            public void onPlayerError() {

            }

            @Override
            public void onProgress(int i, int i1) {

            }

            @Override
            public void onCompleted() {

            }
        });
        controller.addContentController(videoController);

        // Showing needs the activity held by FadsKitComponent; without it the show fails with
        // ACTIVITY_IS_NULL.
        FadsKitComponent fadsKitServiceLocator = FadsKitComponent.Companion.getInstance();
        if (fadsKitServiceLocator != null && fadsKitServiceLocator.getActivity() != null) {
            controller.show(fadsKitServiceLocator.getActivity());
        } else {
            if (fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.ACTIVITY_IS_NULL);
            }
        }
    }

    @Override
    protected String getCreativeId() {
        // This adapter reports no creative id and no revenue; both getters return null.
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

}
