/*
 * Prebid banner adapter that only fetches bid data for the FadsKit banner flow. loadBidding builds
 * a BannerAdUnit from "configId" and the ad size in localExtras, then calls fetchDemand with
 * keywordsMap and onCompleteListener. That callback tags the map with the id from getLiid and
 * passes it to the stored listener as a BiddingDataModel, or reports an error. The load and
 * display overrides return null or do nothing, and onInvalidate drops the ad unit and callback and
 * clears the map.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.view.View;

import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.prebidsdk.BannerAdUnit;
import com.almedex.prebidsdk.BannerBaseAdUnit;
import com.almedex.prebidsdk.OnCompleteListener;
import com.almedex.prebidsdk.ResultCode;
import com.almedex.prebidsdk.Signals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class PrebidEventBanner extends FadsCustomEventBanner {

    private BannerAdUnit bannerAdUnit = null;
    private BannerListener2 customEventBannerListener;
    /**
     * The same instance is handed to fetchDemand and then to the listener on success; it is reused
     * across loads until onInvalidate clears it.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    /**
     * Replaced in loadBidding; getLiid reads whichever map is current when the callback runs.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    private OnCompleteListener onCompleteListener = new OnCompleteListener() {
        @Override
        public void onComplete(ResultCode code) {
            try {
                String liid = String.valueOf(getLiid());
                // Written before the result check, so the id is in the map on both success and
                // failure.
                keywordsMap.put("liid_network", liid);
                if (code == ResultCode.SUCCESS) {
                    if (customEventBannerListener != null) {
                        keywordsMap.put("liid_network", liid);
                        // Each successful result gets a fresh AtomicBoolean that starts at false.
                        customEventBannerListener.onBiddingLoaded(new BiddingDataModel(keywordsMap, null, null, new AtomicBoolean(false)));
                    }

                } else {
                    if (customEventBannerListener != null)
                        customEventBannerListener.onBiddingError(LogMessages.REWARDED_LOAD_BIDDING_ERROR, code.toString());
                }
                FadsLogger.Companion.log("Prebid onCompleteListener: " + keywordsMap);
            } catch (Exception e) {
                FadsLogger.Companion.log("Err PublisherAdRequest : " + code + "\n " + e.getMessage());
            }
        }
    };

    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected View bannerView() {
        return null;
    }
    @Override
    protected int getLiid(){
       // Parsed from the localExtras stored by loadBidding; before any load it reads the empty
       // default map.
       return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    @Override
    protected void loadBanner(BannerListener2 customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        //Stub method
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected void loadBidding(BannerListener2 customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.customEventBannerListener = customEventBannerListener;
        this.localExtras = localExtras;
        try {
            if (serverExtras.containsKey("configId")) {
                // A size value that is not an Integer throws ClassCastException, which the catch
                // below only logs, so the listener gets no callback.
                Integer width = (Integer) localExtras.get("ad_width");
                Integer height = (Integer) localExtras.get("ad_height");

                bannerAdUnit = new BannerAdUnit(serverExtras.get("configId"), width, height);

                BannerBaseAdUnit.Parameters parameters = new BannerBaseAdUnit.Parameters();
                parameters.setApi(Arrays.asList(Signals.Api.VPAID_1, Signals.Api.VPAID_2,
                        Signals.Api.MRAID_1, Signals.Api.ORMMA, Signals.Api.MRAID_2, Signals.Api.MRAID_3, Signals.Api.OMID_1));

                bannerAdUnit.setParameters(parameters);
                // Optional JSON parameters for the request; an absent key passes null.
                JSONObject gmaCustomParams = localExtras.containsKey("custom_bid_sdk")
                        ? (JSONObject) localExtras.get("custom_bid_sdk")
                        : null;
                bannerAdUnit.fetchDemand(keywordsMap, gmaCustomParams, true, onCompleteListener);
            } else {
                // A missing configId is reported through onBannerFailed rather than as a bidding
                // error.
                if (this.customEventBannerListener != null)
                    this.customEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        } catch (Exception err) {
            FadsLogger.Companion.log("Error loadBidding : " + err.getMessage());
        }
    }

    @Override
    protected void onInvalidate() {
        bannerAdUnit = null;
        onCompleteListener = null;
        keywordsMap.clear();
    }

}
