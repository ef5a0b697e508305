/*
 * Adapts Amazon's DTB interstitial ads to the kit's custom-event interstitial contract in two
 * phases. loadBidding requests a bid for the slot named in serverExtras, wraps the returned price
 * point and response in a BiddingDataModel and reports it through the listener, reusing the cached
 * model while it is younger than bid_live seconds. loadInterstitial then takes that model, from
 * localExtras or from the earlier bid, and renders its response bundle in a DTBAdInterstitial
 * whose callbacks arrive on this object. The listener, bid model, timing values and loaded flag
 * are fields shared by both phases and by the Amazon callbacks, so loadInterstitial needs a bid
 * carrying a response first.
 */
package com.almedex.fadskit.sdk.ads.amazon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as its own DTBAdInterstitialListener, so the render callbacks below update
 * interstitialLoaded and forward to whichever listener was stored last.
 */
public class AmazonInterstitial extends FadsCustomEventInterstitial implements DTBAdInterstitialListener {

    private DTBAdInterstitial interstitial = null;
    private FadsCustomEventInterstitialListener customEventListener;
    /**
     * Written inside the bid callback and read by later loads and by biddingDataModel(); volatile
     * makes each write visible to other threads.
     */
    @Nullable
    private volatile BiddingDataModel biddingDataModel = null;
    /**
     * Set true only by onAdLoaded and cleared by new loads, close and failure, so together with
     * the view it decides isReady.
     */
    private final AtomicBoolean interstitialLoaded;
    private Map<String, Object> localExtras;
    /**
     * Start at 320x480 and switch to 768x1024 when isSetPad is 1; they are never reset, so a later
     * non-pad bid on the same instance keeps the pad size.
     */
    private int defaultWidth = 320, defaultHeight = 480;
    /**
     * bidLive is the bid lifetime in seconds from bid_live; bidLiveResponseTime is
     * bid_cashed_time, treated as milliseconds by the age check. Both keep earlier values when a
     * call lacks the key, and negatives clamp to 0.
     */
    private double bidLive = 0, bidLiveResponseTime = 0;
    private DTBAdSize biddingDtbAdSize = null;

    public AmazonInterstitial() {
        interstitial = null;
        interstitialLoaded = new AtomicBoolean(false);
        localExtras = new HashMap<>();
    }

    /**
     * Exposes the last bid model, which stays null until a bid succeeds or loadInterstitial
     * receives one.
     */
    @Nullable
    @Override
    protected BiddingDataModel biddingDataModel() {
        return biddingDataModel;
    }

    @Override
    protected boolean isReady() {
        return interstitial != null && interstitialLoaded.get();
    }

    /**
     * Reports its outcome only through the listener, as onBiddingLoaded with a model or
     * onBiddingError with a reason; any exception thrown before the asynchronous request is caught
     * at the end and reported the same way.
     */
    @Override
    protected void loadBidding(@Nullable FadsCustomEventInterstitialListener customEventListener, Map<String, Object> localExtras, @Nullable Map<String, String> serverExtras) {
        try {
            // Cleared first so an earlier rendered ad does not count as ready while a new bid is
            // pending.
            interstitialLoaded.set(false);
            this.customEventListener = customEventListener;
            if (!serverExtras.containsKey("slotUUID")) {
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), this, localExtras, serverExtras);
                if (isListenerAvailable()) {
                    this.customEventListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, "slotUUID");
                }
                return;
            }

            if (serverExtras.containsKey("bid_live")) {
                try {
                    // An unparseable value is logged and leaves the previous bidLive in place.
                    bidLive = Double.parseDouble(serverExtras.get("bid_live"));
                    if (bidLive < 0) {
                        bidLive = 0;
                    }
                } catch (Exception ex) {
                    FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), bidLive, ex.getLocalizedMessage());
                }
            }

            initBitTimeResponse(localExtras);
            // Request a new bid only once the cached one has outlived bid_live seconds
            double currentTime = (System.currentTimeMillis() - bidLiveResponseTime) / 1000;
            // Example: bid_live 30 and bid_cashed_time 10,000 ms before now gives an age of 10.0,
            // below 30, so the cached model is reported again. On a fresh instance without
            // bid_cashed_time the time stays 0 and the age is huge, so a request goes out; with
            // bidLive 0 every call requests.
            if (currentTime >= bidLive) {
                DTBAdRequest loader = new DTBAdRequest();
                // isVideo must parse as an integer; a non-numeric value throws and the outer catch
                // reports it as a bidding error.
                if (serverExtras.containsKey("isVideo") && Integer.parseInt(serverExtras.get("isVideo")) == 1) {
                    biddingDtbAdSize = new DTBAdSize.DTBInterstitialAdSize(serverExtras.get("slotUUID"));
                } else {
                    if (localExtras.containsKey("isSetPad") && Integer.parseInt(String.valueOf(localExtras.get("isSetPad"))) == 1) {
                        defaultWidth = 768;
                        defaultHeight = 1024;
                    }
                    biddingDtbAdSize = new DTBAdSize.DTBVideo(defaultWidth, defaultHeight, serverExtras.get("slotUUID"));
                }
                // Attaches the CCPA privacy string from createPrivacyData to this size before the
                // request is sent.
                biddingDtbAdSize.setPubSettings(createPrivacyData());
                loader.setSizes(biddingDtbAdSize);
                // The result arrives later on this callback, so for a fresh request loadBidding
                // returns before any listener call.
                loader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onFailure(AdError adError) {
                        try {
                            if (isListenerAvailable()) {
                                AmazonInterstitial.this.customEventListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, adError.getMessage());
                            }
                        } catch (Exception ex) {
                            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), adError, localExtras, serverExtras);
                        }
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        try {
                            String dtbAdResponsePricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                            if (dtbAdResponsePricePoint != null && isListenerAvailable()) {
                                // The model pairs the pricemap and liid_network params with the
                                // raw response so loadInterstitial can render it later; its second
                                // argument is null and its flag starts false.
                                biddingDataModel = new BiddingDataModel(createBiddingParams(dtbAdResponsePricePoint, localExtras),
                                        null,
                                        dtbAdResponse,
                                        new AtomicBoolean());
                                AmazonInterstitial.this.customEventListener.onBiddingLoaded(biddingDataModel);
                            } else if (biddingDtbAdSize != null) {
                                for (int i = 0; i < dtbAdResponse.getDTBAds().size(); i++) {
                                    DTBAdSize dtbAdSize = dtbAdResponse.getDTBAds().get(i);
                                    if (dtbAdSize.getSlotUUID().equals(biddingDtbAdSize.getSlotUUID()) && dtbAdSize.getDTBAdType().equals(biddingDtbAdSize.getDTBAdType())) {
                                        String dtbAdResponsePricePoints = dtbAdResponse.getPricePoints(dtbAdSize);
                                        if (dtbAdResponsePricePoints != null && isListenerAvailable()) {
                                            biddingDataModel = new BiddingDataModel(createBiddingParams(dtbAdResponsePricePoints, localExtras),
                                                    null,
                                                    dtbAdResponse,
                                                    new AtomicBoolean());
                                            AmazonInterstitial.this.customEventListener.onBiddingLoaded(biddingDataModel);
                                        } else {
                                            if (isListenerAvailable()) {
                                                AmazonInterstitial.this.customEventListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, dtbAdResponsePricePoint);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (isListenerAvailable()) {
                                    AmazonInterstitial.this.customEventListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, dtbAdResponsePricePoint);
                                }
                            }
                            // Logged after every branch, including the error ones; this.getClass()
                            // here is the anonymous callback's class, not the adapter's.
                            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_OK.getText(), this.getClass(), dtbAdResponse.toString(), localExtras, serverExtras);
                        } catch (Exception ex) {
                            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), dtbAdResponse.toString(), localExtras, serverExtras);
                        }
                    }
                });
            } else {
                // Inside the bid lifetime no request is made; the stored model is reported only
                // when both a listener and an earlier model exist, otherwise no callback fires at
                // all.
                if (this.customEventListener != null && biddingDataModel != null) {
                    this.customEventListener.onBiddingLoaded(biddingDataModel);
                }
            }
        } catch (Exception ex) {
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), this, localExtras, serverExtras, ex.getLocalizedMessage());
            if (isListenerAvailable()) {
                this.customEventListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads bid_cashed_time through String.valueOf, so a number or a numeric string both parse; a
     * bad value is logged and the previous time kept.
     */
    private void initBitTimeResponse(Map<String, Object> localExtras) {
        if (localExtras.containsKey("bid_cashed_time")) {
            try {
                bidLiveResponseTime = Double.parseDouble(String.valueOf((localExtras.get("bid_cashed_time"))));
                if (bidLiveResponseTime < 0) {
                    bidLiveResponseTime = 0;
                }
            } catch (Exception ex) {
                FadsLogger.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), "bidLiveResponse", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds the two bidding params: pricemap carries the Amazon price point unchanged and
     * liid_network the network id read from localExtras, as text.
     */
    private HashMap<String, String> createBiddingParams(String pricePoint, Map<String, Object> localExtras) {
        HashMap<String, String> amazonBiddingParams = new HashMap<>();
        amazonBiddingParams.put("pricemap", pricePoint);
        amazonBiddingParams.put("liid_network", String.valueOf(NetworkIdReader.parseLiidNetworkId(localExtras)));
        return amazonBiddingParams;
    }

    /**
     * Renders a bid won earlier. It needs slotUUID in serverExtras and a model with a response,
     * taken from bid_data_model in localExtras when that holds a BiddingDataModel and otherwise
     * left from loadBidding; success or failure comes later through onAdLoaded or onAdFailed.
     */
    @Override
    protected void loadInterstitial(Context context, FadsCustomEventInterstitialListener customEventListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.customEventListener = customEventListener;
        if (!serverExtras.containsKey("slotUUID")) {
            if (isListenerAvailable()) {
                this.customEventListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR);
            }
            return;
        }
        // Cleared only after the slotUUID check passes, so a call missing it leaves the previous
        // ready state untouched.
        interstitialLoaded.set(false);

        try {
            if (localExtras.containsKey("bid_data_model")) {
                Object bidDataModel = localExtras.get("bid_data_model");
                if (bidDataModel instanceof BiddingDataModel) {
                    biddingDataModel = (BiddingDataModel) bidDataModel;
                }
            }
            initBitTimeResponse(localExtras);
            // Returning here keeps createView from running without a rendering bundle.
            if (biddingDataModel == null || biddingDataModel.getDtbAdResponse() == null) {
                if (isListenerAvailable()) {
                    this.customEventListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR);
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), this.getClass().getName(), "biddingDataModel", localExtras);
                return;
            }
            DTBAdResponse dtbAdResponse = biddingDataModel.getDtbAdResponse();
            createView(context, dtbAdResponse.getRenderingBundle());
        } catch (Exception ex) {
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), ex.getLocalizedMessage());
            if (isListenerAvailable()) {
                this.customEventListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR);
            }
        }
    }

    /**
     * Replaces any earlier view; fetchAd renders the bid's bundle and the outcome comes back
     * through this object's listener methods.
     */
    private void createView(Context context, Bundle biddingRenderBundle) {
        interstitial = new DTBAdInterstitial(context, this);
        interstitial.fetchAd(biddingRenderBundle);
    }

    private boolean isListenerAvailable() {
        return customEventListener != null;
    }

    @Override
    public void onAdClicked(View view) {
        FadsLogger.Companion.log(LogMessages.INTERSTITIAL_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), "onAdClicked");
    }

    @Override
    public void onAdClosed(View view) {
        // Closing clears the loaded flag, so isReady stays false until a new load renders.
        interstitialLoaded.set(false);
        if (customEventListener != null) {
            customEventListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onAdFailed(View view) {
        interstitialLoaded.set(false);
        if (customEventListener != null) {
            customEventListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), "onAdFailed");
    }

    /**
     * Leaving the app is what the kit reports as a click; onAdClicked above only logs.
     */
    @Override
    public void onAdLeftApplication(View view) {
        if (customEventListener != null) {
            customEventListener.onInterstitialClicked();
        }
        FadsLogger.Companion.log(LogMessages.INTERSTITIAL_NETWORK_ADAPTER_CLICKED.getText(), this.getClass().getName(), "onAdLeftApplication");
    }

    /**
     * With no listener, as after onInvalidate, the ad still counts as loaded and an analytics
     * event records it as a skipped cached interstitial.
     */
    @Override
    public void onAdLoaded(View view) {
        interstitialLoaded.set(true);
        if (customEventListener != null) {
            customEventListener.onInterstitialLoaded();
        } else {
            AnalyticsEvents.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
        }
    }

    @Override
    public void onAdOpen(View view) {
        // Opening reports both shown and impression to the listener in that order.
        if (customEventListener != null) {
            customEventListener.onInterstitialShown();
            customEventListener.onInterstitialImpression();
        }
    }

    @Override
    public void onImpressionFired(View view) {

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onInvalidate() {
        if (interstitial != null) {
            interstitial = null;
        }
        biddingDtbAdSize = null;
        customEventListener = null;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onInvalidateBidding() {
        customEventListener = null;
    }

    /**
     * Does nothing when no view exists, as before loadInterstitial or after onInvalidate, so
     * callers should check isReady first.
     */
    @Override
    protected void showInterstitial() {
        if (interstitial != null) {
            interstitial.show();
        }
    }

    /**
     * Builds the bid's pub settings as an IAB US Privacy String: 1YY when CCPA applies and the
     * user opted out, 1YN when it applies without opt-out, and 1-- when it does not apply or no
     * component exists. An exception is logged and returns the object as filled so far, possibly
     * empty.
     */
    private JSONObject createPrivacyData() {
        JSONObject jsPrivacy = new JSONObject();
        try {
            FadsKitComponent fadsKitComponent = FadsKitComponent.Companion.getActivity();
            if (fadsKitComponent != null && fadsKitComponent.getSettings().getBoolean("isCCPAisApply")) {
                if (fadsKitComponent.getSettings().getBoolean("isCCPAisOptOut")) {
                    jsPrivacy.put("aps_privacy", "1YY");
                } else {
                    jsPrivacy.put("aps_privacy", "1YN");
                }
            } else {
                jsPrivacy.put("aps_privacy", "1--");
            }
        } catch (Exception ex) {
            FadsLogger.Companion.log(this.getClass().getCanonicalName() + " createPrivacyData " + ex.getLocalizedMessage());
        }
        return jsPrivacy;
    }

    /**
     * No creative id or revenue is reported for this network; both getters return null.
     */
    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }
}
