/*
 * Adapts the Amazon DTB banner SDK to the FadsCustomEventBanner contract in two phases.
 * loadBidding requests a bid for a size and slot taken from the extras, wraps the price point and
 * response in a BiddingDataModel and reports it through the listener, or reports the stored model
 * again while the previous bid is still inside the bid_live window. loadBanner then takes a
 * BiddingDataModel from localExtras and renders its response's rendering map in a DTBAdView, with
 * this class as the view's DTBAdBannerListener. Those view callbacks store the loaded view and
 * forward load, failure, click and expand events to the same listener. The listener, extras,
 * bidding model and view are shared fields, and the invalidate hooks clear the listener so later
 * SDK callbacks no longer reach it.
 */
package com.almedex.fadskit.sdk.ads.amazon;

import android.text.TextUtils;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AmazonBanner extends FadsCustomEventBanner implements DTBAdBannerListener {

    /**
     * Fallback size for the bid request, replaced only when ad_width and ad_height are both
     * Integer; the replaced values persist into later calls.
     */
    private int defaultWidth = 320, defaultHeight = 50;
    /**
     * bidLive is the cache lifetime in seconds from serverExtras, and bidLiveResponseTime is the
     * bid time in milliseconds from localExtras; negative parsed values are clamped to 0, and a
     * failed parse keeps the previous value.
     */
    private double bidLive = 0, bidLiveResponseTime = 0;
    private Map<String, Object> localExtras = new HashMap<>();
    private Map<String, String> serverExtras = new HashMap<>();
    private BannerListener2 eventBannerListener;
    /**
     * Written inside the SDK's onSuccess callback and read by loadBanner and biddingDataModel();
     * volatile makes the latest write visible across threads.
     */
    private volatile BiddingDataModel biddingDataModel = null;
    private View bannerView = null;

    /**
     * The map carries the price under "pricemap" and the network id from getLiid() under
     * "liid_network".
     */
    private HashMap<String, String> createBiddingParams(String pricePoint, Map<String, Object> localExtras) {
        HashMap<String, String> biddingParams = new HashMap<>();
        biddingParams.put("pricemap", pricePoint);
        biddingParams.put("liid_network", String.valueOf(getLiid()));
        return biddingParams;
    }

    /**
     * Picks the aps_privacy value from two settings flags: "1YY" when CCPA applies and the user
     * opted out, "1YN" when it applies without opt-out, and "1--" when the component is missing or
     * the flag is off. An exception is only logged, so the returned object may lack the key.
     */
    private JSONObject createPrivacyData() {
        JSONObject obj = new JSONObject();
        try {
            FadsKitComponent fadsKitComponent = FadsKitComponent.Companion.getInstance();
            if (fadsKitComponent != null && fadsKitComponent.getSettings().isFlagEnabled("isCCPAisApply")) {
                if (fadsKitComponent.getSettings().isFlagEnabled("isCCPAisOptOut")) {
                    obj.put("aps_privacy", "1YY");
                } else {
                    obj.put("aps_privacy", "1YN");
                }
            } else {
                obj.put("aps_privacy", "1--");
            }
        } catch (Exception e) {
                FadsLogger.Companion.log(getClass().getCanonicalName() + " " + "createPrivacyData " + e.getLocalizedMessage());
           }
        return obj;
    }

    private boolean isListenerAvailable() {
        return eventBannerListener != null;
    }

    /**
     * Without a component or activity no view is created, so neither onAdLoaded nor onAdFailed
     * follows. Otherwise the fetch result arrives through this class's DTBAdBannerListener
     * methods.
     */
    private void createView(final Map<String, Object> renderParam) {
        FadsKitComponent fadsKitComponent = FadsKitComponent.Companion.getInstance();

        if (fadsKitComponent != null && fadsKitComponent.getActivity() != null) {
            new DTBAdView(fadsKitComponent.getActivity(), this).fetchAd(renderParam);
        }

    }

    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Override
    protected BiddingDataModel biddingDataModel() {
        return biddingDataModel;
    }

    @Override
    protected int getLiid() {
        // Reads from whichever localExtras map was stored last, which is an empty map before any
        // load call.
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected void loadBanner(
            BannerListener2 eventBannerListener,
            Map<String, Object> localExtras,
            final Map<String, String> serverExtras
    ) {

        // The extras are stored before validation, so getLiid() and the logs below use them even
        // when the request is rejected.
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;

        // When a required key is missing, the given listener is told that the request failed.
        if ((localExtras.containsKey("ad_width") &&
                localExtras.containsKey("ad_height")) &&
                serverExtras.containsKey("slotUUID")) {
            try {
                this.eventBannerListener = eventBannerListener;
                // The model is replaced only when the extras carry one; otherwise a model stored
                // by an earlier loadBidding is used.
                if (localExtras.containsKey("bid_data_model") && localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                    biddingDataModel = (BiddingDataModel) localExtras.get("bid_data_model");
                }

                // Without a DTB response there is no rendering map to fetch, so the load fails at
                // once.
                if (biddingDataModel == null || biddingDataModel.getDtbAdResponse() == null) {
                    if (isListenerAvailable()) {
                        this.eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
                    }
                    FadsLogger.Companion.log(
                            LogMessages.BANNER_LOAD_BIDDING_ERROR.getText(),
                            this.getClass().getName(), "biddingDataModel",
                            "isListenerAvailable ",
                            localExtras
                    );
                    return;
                }

                // The listener was just assigned, so this is false only when the caller passed
                // null, and then no view is created.
                if (isListenerAvailable()) {
                    createView(biddingDataModel.getDtbAdResponse().getRenderingMap());
                }

            } catch (Exception e) {
                if (isListenerAvailable()) {
                    this.eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
                }
                FadsLogger.Companion.log(
                        LogMessages.BANNER_ADAPTER_FAILED.getText(),
                        this.getClass().getName(),
                        localExtras,
                        serverExtras
                );
            }
        } else if (eventBannerListener != null) {
            eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
    }

    /**
     * The stored view is what bannerView() returns. If the listener has been cleared by an
     * invalidate, an analytics event records the skipped load instead.
     */
    @Override
    public void onAdLoaded(final View view) {
        bannerView = view;
        if (eventBannerListener != null) {
            eventBannerListener.onBannerLoaded();
        } else {
            AnalyticsEvents.INSTANCE.sendEvent(
                    "ad_banner_skip_cached",
                    "banner",
                    getLiid(),
                    null
            );
        }
    }

    @Override
    public void onAdFailed(View view) {
        if (eventBannerListener != null) {
            eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }

        FadsLogger.Companion.log(
                LogMessages.BANNER_REQUEST_ERROR.getText(),
                this.getClass().getName(),
                LogMessages.LOAD_FAILED.getText(),
                "banner ", " onAdFailed"
        );
    }

    /**
     * Only logs; the click is reported to the listener from onAdLeftApplication.
     */
    @Override
    public void onAdClicked(View view) {

        FadsLogger.Companion.log(
                LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(),
                this.getClass().getName(),
                "onAdClicked"
        );
    }

    @Override
    public void onAdLeftApplication(View view) {

        if (eventBannerListener != null) {
            eventBannerListener.onBannerClicked();
        }

        FadsLogger.Companion.log(
                LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(),
                this.getClass().getName(),
                "onAdLeftApplication"
        );
    }

    @Override
    public void onAdOpen(View view) {

        if (eventBannerListener != null) {
            eventBannerListener.onBannerExpanded();
        }

    }

    @Override
    public void onAdClosed(View view) {

    }

    @Override
    public void onImpressionFired(View view) {

        FadsLogger.Companion.log(
                LogMessages.BANNER_IMPRESSION_ADAPTER_CALLBACK.getText(),
                this.getClass().getName(),
                localExtras
        );
    }

    /**
     * Drops the view and listener so callbacks from a pending DTBAdView reach no caller.
     */
    @Override
    protected void onInvalidate() {
        bannerView = null;
        eventBannerListener = null;
    }

    /**
     * Only the listener is cleared, so a pending bid's onSuccess returns early without storing a
     * model, while an already stored model and view stay.
     */
    @Override
    protected void onInvalidateBidding() {
        eventBannerListener = null;
    }

    /**
     * Each call either starts a new DTB bid request or, when the cached bid is still fresh,
     * reports the stored model synchronously; results of a request arrive later through the
     * anonymous DTBAdCallback.
     */
    @Override
    public void loadBidding(
            BannerListener2 eventBannerListener,
            Map<String, Object> localExtras,
            final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;
        try {
            if ((localExtras.containsKey("ad_width") &&
                    localExtras.containsKey("ad_height")) && serverExtras.containsKey("slotUUID")) {

                this.eventBannerListener = eventBannerListener;

                Object temp_width = localExtras.get("ad_width");
                Object temp_height = localExtras.get("ad_height");

                // A missing key keeps the previous bidLive, which starts at 0.
                if (serverExtras.containsKey("bid_live")) {
                    try {
                        bidLive = Double.parseDouble(serverExtras.get("bid_live"));
                        if (bidLive < 0) {
                            bidLive = 0;
                        }
                    } catch (Exception e) {
                        FadsLogger.Companion.log(
                                LogMessages.BANNER_ADAPTER_FAILED.getText(),
                                this.getClass().getName(),
                                "bidLive",
                                e.getLocalizedMessage()
                        );
                    }
                }

                // The value is parsed from its string form, so a Long or a numeric String both
                // work.
                if (localExtras.containsKey("bid_cashed_time")) {
                    try {
                        bidLiveResponseTime = Double.parseDouble(String.valueOf(localExtras.get("bid_cashed_time")));
                        if (bidLiveResponseTime < 0) {
                            bidLiveResponseTime = 0;
                        }
                    } catch (Exception e) {
                        FadsLogger.Companion.log(
                                LogMessages.BANNER_ADAPTER_FAILED.getText(),
                                this.getClass().getName(),
                                "bidLiveResponse",
                                e.getLocalizedMessage()
                        );
                    }
                }

                //validate cache
                double cashedTime = System.currentTimeMillis() - bidLiveResponseTime;
                // Elapsed milliseconds divided by 1000 are compared with bidLive seconds. Example:
                // bidLive 30 and a bid time 10000 ms ago gives 10 < 30, so the stored model is
                // reused; with bidLive 0 a new request is always made. Without bid_cashed_time the
                // time stays 0, so the elapsed value is the whole epoch time and a new request is
                // made.
                if (cashedTime / 1000 >= bidLive) {

                    if ((temp_width instanceof Integer && temp_height instanceof Integer)) {
                        defaultWidth = (Integer) temp_width;
                        defaultHeight = (Integer) temp_height;
                    }
                    DTBAdRequest loader = new DTBAdRequest();
                    // The slot comes from serverExtras "slotUUID", which the check above
                    // guarantees is present.
                    final DTBAdSize dtbAdSize = new DTBAdSize(defaultWidth, defaultHeight, serverExtras.get("slotUUID"));
                    dtbAdSize.setPubSettings(createPrivacyData());
                    loader.setSizes(dtbAdSize);
                    loader.loadAd(new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            // An empty SDK message is replaced by LogMessages.EMPTY so the error
                            // detail is never empty.
                            String message = adError.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                message = LogMessages.EMPTY.getText();
                            }

                            if (isListenerAvailable()) {
                                AmazonBanner.this.eventBannerListener.onBiddingError(
                                        LogMessages.BANNER_LOAD_BIDDING_ERROR,
                                        message
                                );
                            }
                        }

                        @Override
                        public void onSuccess(DTBAdResponse dtbAdResponse) {

                            try {
                                // A listener cleared by an invalidate means nobody waits for this
                                // bid, so the response is dropped and no model is stored.
                                if (!isListenerAvailable()) {
                                    return;
                                }

                                // The aggregate price point is tried first; only when it is null
                                // is the response searched per ad size.
                                String price = SDKUtilities.getPricePoint(dtbAdResponse);

                                if (price != null) {
                                    biddingDataModel = new BiddingDataModel(createBiddingParams(price, localExtras), null, dtbAdResponse, new AtomicBoolean());
                                    AmazonBanner.this.eventBannerListener.onBiddingLoaded(biddingDataModel);
                                } else if (dtbAdSize != null) {
                                    // Each returned size matching the requested slot UUID and ad
                                    // type triggers its own callback, so several matches give
                                    // several callbacks and no match gives none.
                                    for (int i = 0; i < dtbAdResponse.getDTBAds().size(); i++) {
                                        DTBAdSize mSize = dtbAdResponse.getDTBAds().get(i);
                                        if (mSize.getSlotUUID().equals(dtbAdSize.getSlotUUID()) && mSize.getDTBAdType().equals(dtbAdSize.getDTBAdType())) {
                                            price = dtbAdResponse.getPricePoints(mSize);
                                            if (price != null && isListenerAvailable()) {
                                                biddingDataModel = new BiddingDataModel(createBiddingParams(price, localExtras), null, dtbAdResponse, new AtomicBoolean());
                                                AmazonBanner.this.eventBannerListener.onBiddingLoaded(biddingDataModel);
                                            } else if (isListenerAvailable()) {
                                                AmazonBanner.this.eventBannerListener.onBiddingError(
                                                        LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR,
                                                        price
                                                );
                                            }
                                        }
                                    }
                                } else if (isListenerAvailable()) {
                                    AmazonBanner.this.eventBannerListener.onBiddingError(
                                            LogMessages.BANNER_LOAD_BIDDING_ERROR,
                                            dtbAdResponse.toString()
                                    );
                                }
                            } catch (
                                    Exception e
                            ) {
                                // Exceptions inside the callback are only logged, so the listener
                                // gets no result for that request.
                                FadsLogger.Companion.log(
                                        LogMessages.BANNER_LOAD_BIDDING_ERROR.getText(),
                                        this.getClass().getName(),
                                        serverExtras,
                                        e.getLocalizedMessage()
                                );
                            }
                        }
                    });
                } else { // cached bid is still valid
                    // Reuses the model stored by an earlier successful bid; when none is stored,
                    // nothing is reported for this call.
                    if (this.eventBannerListener != null && biddingDataModel != null) {
                        this.eventBannerListener.onBiddingLoaded(biddingDataModel);
                    }
                }

            } else if (eventBannerListener != null) {
                // The error detail is the whole serverExtras map, so the caller can see which key
                // was missing.
                eventBannerListener.onBiddingError(
                        LogMessages.BANNER_LOAD_BIDDING_ERROR,
                        serverExtras.toString()
                );
            }
        } catch (
                Exception e
        ) {
            FadsLogger.Companion.log(
                    LogMessages.BANNER_LOAD_BIDDING_ERROR.getText(),
                    this.getClass().getName(),
                    serverExtras,
                    e.getLocalizedMessage()
            );
            // The outer catch reports with an empty detail string once the listener has been
            // assigned.
            if (isListenerAvailable()) {
                this.eventBannerListener.onBiddingError(
                        LogMessages.BANNER_LOAD_BIDDING_ERROR,
                        ""
                );
            }
        }
    }

    @Override
    protected String getCreativeId() {
        // No creative id is reported for this network.
        return null;
    }

    @Override
    protected String revenue() {
        // No revenue value is reported; the price travels only inside the bidding params under
        // "pricemap".
        return null;
    }

}
