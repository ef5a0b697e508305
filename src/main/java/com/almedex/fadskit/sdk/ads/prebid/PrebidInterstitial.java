/*
 * Prebid video interstitial adapter that only fetches bid data for the FadsKit interstitial flow.
 * loadBidding needs "configId" in serverExtras: it builds a VideoInterstitialAdUnit, sets video
 * parameters and calls fetchDemand with keywordsMap and onCompleteListener. That callback adds the
 * id parsed from localExtras and passes the map to the stored listener, or reports a bidding error
 * with the result code. Loading and showing an actual ad are no-ops. isReady only tracks whether
 * an ad unit exists, and onInvalidate clears that state.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.content.Context;

import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.prebidsdk.OnCompleteListener;
import com.almedex.prebidsdk.ResultCode;
import com.almedex.prebidsdk.Signals;
import com.almedex.prebidsdk.VideoBaseAdUnit;
import com.almedex.prebidsdk.VideoInterstitialAdUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class PrebidInterstitial extends FadsCustomEventInterstitial {

    private VideoInterstitialAdUnit interstitialAdUnit = null;
    private FadsCustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Passed to fetchDemand and, as the same instance, to the listener on success; it stays filled
     * between loads until onInvalidate.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    /**
     * Starts empty, so a callback before any successful configId load parses the id from an empty
     * map.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    private OnCompleteListener onCompleteListener = new OnCompleteListener() {
        @Override
        public void onComplete(ResultCode code) {
            try {
                String liid = String.valueOf(NetworkIdReader.parseLiidNetworkId(localExtras));
                // Set before the result check, so failed requests also leave the id in the map.
                keywordsMap.put("liid_network", liid);
                if (code == ResultCode.SUCCESS) {
                    if (customEventInterstitialListener!= null){
                        // Each success wraps the map in a new BiddingDataModel whose AtomicBoolean
                        // starts at false.
                        customEventInterstitialListener.onBiddingLoaded(new BiddingDataModel(keywordsMap,null,null,new AtomicBoolean(false)));
                    }

                } else {
                    if (customEventInterstitialListener!= null) {
                        customEventInterstitialListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, code.toString());
                    }
                }
                FadsLogger.Companion.log("Prebid onCompleteListener: " + keywordsMap);
            } catch (Exception e) {
                // Exceptions thrown by the listener are caught here and only logged.
                FadsLogger.Companion.log("Err PublisherAdRequest : " + code + "\n " + e.getMessage());
            }
        }
    };

    @Override
    protected void loadInterstitial(Context context, FadsCustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        //Stub method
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
    protected boolean isReady() {
        // True as soon as loadBidding has built an ad unit, whatever the demand result; false
        // again after onInvalidate.
        return interstitialAdUnit != null;
    }

    @Override
    protected void showInterstitial() throws Exception {
        //Stub method
    }

    @Override
    protected void loadBidding(FadsCustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        try {
            // The listener is stored even when configId is missing, so it can receive the failure
            // below.
            this.customEventInterstitialListener = customEventInterstitialListener;
            if (serverExtras.containsKey("configId")) {
                // Only replaced on the configId path; otherwise the previous load's extras stay
                // for the callback.
                this.localExtras = localExtras;

                interstitialAdUnit = new VideoInterstitialAdUnit(serverExtras.get("configId"));

                VideoBaseAdUnit.Parameters parameters = new VideoBaseAdUnit.Parameters();
                // Shared list holding only "video/mp4".
                parameters.setMimes(PrebidAdapterConfiguration.mimesType);
                // Muted autoplay, with VAST 1.0, 2.0 and 2.0 wrapper protocols.
                parameters.setPlaybackMethod(Collections.singletonList(Signals.PlaybackMethod.AutoPlaySoundOff));
                parameters.setProtocols(Arrays.asList(Signals.Protocols.VAST_1_0, Signals.Protocols.VAST_2_0, Signals.Protocols.VAST_2_0_Wrapper));
                parameters.setApi(Arrays.asList(Signals.Api.VPAID_1, Signals.Api.VPAID_2,
                        Signals.Api.MRAID_1, Signals.Api.ORMMA, Signals.Api.MRAID_2, Signals.Api.MRAID_3, Signals.Api.OMID_1));

                interstitialAdUnit.setParameters(parameters);
                // A value under this key that is not a JSONObject throws ClassCastException, which
                // the catch only logs, and the listener is never called.
                JSONObject gmaCustomParams = localExtras.containsKey("custom_bid_sdk")
                        ? (JSONObject) localExtras.get("custom_bid_sdk")
                        : null;
                interstitialAdUnit.fetchDemand(keywordsMap, gmaCustomParams, true, onCompleteListener);
            } else {
                if (this.customEventInterstitialListener != null){
                    // A missing configId is reported through onInterstitialFailed, not
                    // onBiddingError.
                    this.customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } catch (Exception err) {
            FadsLogger.Companion.log("Error loadBidding : " + err.getMessage());
        }

    }

    @Override
    protected void onInvalidate() throws Exception {
        // The ad unit and callback are dropped and the keyword map emptied, so isReady then
        // returns false.
        interstitialAdUnit = null;
        onCompleteListener = null;
        keywordsMap.clear();
    }
}
