/*
 * Adapts an Inneractive SDK banner ad to the FadsCustomEventBanner contract. loadBanner reads the
 * spot id from the server extras, swaps in a fresh ad spot that carries a view unit controller,
 * and requests an ad. The request listener then builds a RelativeLayout from the activity held by
 * FadsKitComponent and binds the ad into it. It also forwards load, failure, click, expand and
 * collapse events to the stored BannerListener2. The fields are shared between loadBanner, the
 * asynchronous callbacks and the getters; onInvalidate destroys the spot and clears the listener
 * and view, and after that the callbacks skip any listener calls.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.Map;

public class FyberBanner extends FadsCustomEventBanner {

    /**
     * The current Inneractive spot: replaced on each load that passes the spot id check, and
     * destroyed in onInvalidate.
     */
    private InneractiveAdSpot bannerSpot = null;
    /**
     * Receives adapter events; it is null after onInvalidate, so the callbacks check it before
     * each use.
     */
    private FadsCustomEventBanner.BannerListener2 eventBannerListener = null;
    /**
     * Kept from the last load so getLiid can read the network id later, including from inside the
     * success callback.
     */
    private Map<String, Object> localExtras = null;
    /**
     * Container the ad is bound to; it is null until a request succeeds and again after
     * onInvalidate.
     */
    private ViewGroup bannerView = null;

    @Override
    protected View bannerView() {
        // Returns null before the first successful load.
        return bannerView;
    }

    @Override
    protected int getLiid() {
        // Passes the local extras stored by the most recent loadBanner, which are null before any
        // load.
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected void loadBanner(FadsCustomEventBanner.BannerListener2 customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored first so both getLiid and the failure logging below use this request's extras.
        this.localExtras = localExtras;
        eventBannerListener = customEventBannerListener;
        String spotId = null;
        // The spot id is taken only when the appId key is present as well. Example: extras holding
        // only spotId leave spotId null, and the load fails with ADAPTER_CONFIGURATION_ERROR.
        if (serverExtras.containsKey("spotId") && serverExtras.containsKey("appId")) {
            spotId = serverExtras.get("spotId");
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value take the
        // same failure path.
        if (TextUtils.isEmpty(spotId)) {
            FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
            eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // Looked up once per load and captured for the callback; the activity itself is read
            // from it only when the request succeeds.
            final FadsKitComponent fadsKitServiceLocator = FadsKitComponent.Companion.getInstance();

            // Destroys a spot left over from a previous load before replacing it, so only one spot
            // is held per adapter.
            if (bannerSpot != null) bannerSpot.destroy();

            bannerSpot = InneractiveAdSpotManager.get().createSpot();
            // The success callback casts the spot's selected unit controller to this type, which
            // relies on this controller being added before the request.
            final InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
            bannerSpot.addUnitController(controller);
            final InneractiveAdRequest request = new InneractiveAdRequest(spotId);

            bannerSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    // Without an activity no container can be built, so the load is reported as
                    // failed with ACTIVITY_IS_NULL.
                    if (fadsKitServiceLocator == null || fadsKitServiceLocator.getActivity() == null) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.ACTIVITY_IS_NULL);
                        }
                        return;
                    }

                    // A new container is created for each successful load; bindView below puts the
                    // ad's view into it.
                    bannerView = new RelativeLayout(fadsKitServiceLocator.getActivity());
                    // This local shadows the outer controller and is the one the spot reports as
                    // selected.
                    InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();
                    controller.setEventsListener(new InneractiveAdViewEventsListener() {
                        @Override
                        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                            if (eventBannerListener != null) {
                                eventBannerListener.onBannerClicked();
                            }

                            // Logs the customEventBannerListener parameter captured from
                            // loadBanner, not the current field value.
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), customEventBannerListener);
                        }

                        @Override
                        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                            if (eventBannerListener != null) eventBannerListener.onBannerCollapsed();
                        }

                        @Override
                        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), adDisplayError.getMessage());
                        }

                        @Override
                        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                            if (eventBannerListener != null) eventBannerListener.onBannerExpanded();
                        }

                        // Impressions and resizes are not forwarded to the listener.
                        @Override
                        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        }

                        @Override
                        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                        }

                        @Override
                        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), "onAdWillCloseInternalBrowser");
                        }

                        @Override
                        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                            FadsLogger.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), "onAdWillOpenExternalApp");
                        }
                    });

                    FadsLogger.Companion.log(LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(), this.getClass().getName());
                    // Binding happens before onBannerLoaded, so bannerView() already returns the
                    // filled container when the listener reacts.
                    controller.bindView(bannerView);

                    // With a listener present the load is reported and the method returns;
                    // otherwise the adapter was invalidated mid-request and the result is only
                    // recorded as a skipped cached banner.
                    if (eventBannerListener != null) {
                        eventBannerListener.onBannerLoaded();
                        return;
                    }

                    // getLiid reads the localExtras field, so a newer loadBanner call changes the
                    // id sent here.
                    AnalyticsEvents.Companion.sendEvent("ad_banner_skip_cached", "banner",
                            getLiid(), null);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot
                                                                 adSpot, InneractiveErrorCode inneractiveErrorCode) {
                    FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), "onInneractiveFailedAdRequest", LogMessages.LOAD_FAILED.getText(), inneractiveErrorCode.name());
                    // Error mapping: CONNECTION_ERROR to NO_CONNECTION, CONNECTION_TIMEOUT to
                    // NETWORK_TIMEOUT, NO_FILL to NO_FILL, and any other code to SERVER_ERROR.
                    if(inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR){
                        if (eventBannerListener != null)
                            eventBannerListener.onBannerFailed(LogMessages.NO_CONNECTION);
                    } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                        if (eventBannerListener != null)
                            eventBannerListener.onBannerFailed(LogMessages.NETWORK_TIMEOUT);
                    } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                        if (eventBannerListener != null)
                            eventBannerListener.onBannerFailed(LogMessages.NO_FILL);
                    } else {
                        if (eventBannerListener != null)
                            eventBannerListener.onBannerFailed(LogMessages.SERVER_ERROR);
                    }
                }
            });

            // If no spot was obtained, the failure is logged with both extras maps and reported as
            // BANNER_REQUEST_ERROR.
            if (bannerSpot != null) {
                bannerSpot.requestAd(request);
            } else {
                FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                if (eventBannerListener != null) {
                    eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
                }
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // The null check lets onInvalidate run before any load or several times in a row.
        if (bannerSpot != null) {
            bannerSpot.destroy();
            bannerSpot = null;
        }
        // With the listener cleared, later SDK callbacks report nothing to it.
        eventBannerListener = null;
        bannerView = null;
    }

    @Override
    protected String getCreativeId() {
        // This adapter reports no creative id and no revenue; both getters return null.
        return null;
    }

    @Override
    protected String revenue() {
        return null;
    }
}
