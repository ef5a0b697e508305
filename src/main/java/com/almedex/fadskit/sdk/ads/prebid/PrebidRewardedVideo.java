/*
 * Prebid rewarded video adapter that only fetches bid data for the FadsKit rewarded flow.
 * loadBidding stores the listener and extras, then, when "configId" is present, builds a
 * RewardedVideoAdUnit with video parameters and calls fetchDemand with keywordsMap and
 * onCompleteListener. That callback adds the id parsed from localExtras and passes the map to the
 * listener, or reports a bidding error. The SDK setup, load, show and reward overrides return
 * false or null or do nothing. hasVideoAvailable reports only whether an ad unit exists, and
 * onInvalidate clears that state.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.app.Activity;

import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.almedex.prebidsdk.OnCompleteListener;
import com.almedex.prebidsdk.ResultCode;
import com.almedex.prebidsdk.RewardedVideoAdUnit;
import com.almedex.prebidsdk.Signals;
import com.almedex.prebidsdk.VideoBaseAdUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class PrebidRewardedVideo extends FadsCustomEventRewardedVideo {

    private RewardedVideoAdUnit rewardedVideoAdUnit = null;
    private FadsRewardedVideoListener listener = null;
    /**
     * Given to fetchDemand and, as the same instance, to the listener on success; entries persist
     * across loads until onInvalidate.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    /**
     * Starts empty; replaced on every loadBidding call, including calls without configId.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    private OnCompleteListener onCompleteListener = new OnCompleteListener() {
        @Override
        public void onComplete(ResultCode code) {
            try {
                String liid = String.valueOf(NetworkIdReader.parseLiidNetworkId(localExtras));
                // Added before checking the code, so the id is present after failures as well.
                keywordsMap.put("liid_network", liid);
                if (code == ResultCode.SUCCESS) {
                    if (listener != null){
                        // A new BiddingDataModel wraps the map for each success, with its
                        // AtomicBoolean set to false.
                        listener.onBiddingLoaded(new BiddingDataModel(keywordsMap,null,null,new AtomicBoolean(false)));
                    }

                } else {
                    if (listener!= null) {
                        listener.onBiddingError(LogMessages.REWARDED_LOAD_BIDDING_ERROR, code.toString());
                    }
                }
                FadsLogger.Companion.log("Prebid onCompleteListener: " + keywordsMap);
            } catch (Exception e) {
                // Exceptions from the listener or from id parsing end here and are only logged.
                FadsLogger.Companion.log("Err PublisherAdRequest : " + code + "\n " + e.getMessage());
            }
        }
    };

    @Override
    protected void loadWithSdkInitialized(Activity activity, FadsRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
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
    protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // Always false, with no setup performed here.
        return false;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // True once loadBidding has created an ad unit, even if no bid came back; false after
        // onInvalidate.
        return rewardedVideoAdUnit != null;
    }

    @Override
    protected void showVideo() {
        //Stub method
    }

    @Override
    protected void loadBidding(FadsRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // Stored before the try, so a missing configId can still be reported to this listener.
        this.listener = listener;
        try {
            // Replaced before the configId check, unlike the interstitial adapter, which keeps the
            // old extras on that path.
            this.localExtras = localExtras;
            if (serverExtras.containsKey("configId")) {
                rewardedVideoAdUnit = new RewardedVideoAdUnit(serverExtras.get("configId"));
                VideoBaseAdUnit.Parameters parameters = new VideoBaseAdUnit.Parameters();
                // Only "video/mp4", shared with the interstitial adapter.
                parameters.setMimes(PrebidAdapterConfiguration.mimesType);
                // Muted autoplay, with VAST 1.0, 2.0 and 2.0 wrapper protocols; the API list
                // matches the other two adapters.
                parameters.setPlaybackMethod(Collections.singletonList(Signals.PlaybackMethod.AutoPlaySoundOff));
                parameters.setProtocols(Arrays.asList(Signals.Protocols.VAST_1_0, Signals.Protocols.VAST_2_0, Signals.Protocols.VAST_2_0_Wrapper));
                parameters.setApi(Arrays.asList(Signals.Api.VPAID_1, Signals.Api.VPAID_2,
                        Signals.Api.MRAID_1, Signals.Api.ORMMA, Signals.Api.MRAID_2, Signals.Api.MRAID_3, Signals.Api.OMID_1));

                rewardedVideoAdUnit.setParameters(parameters);
                // A non-JSONObject value under this key throws ClassCastException, which is only
                // logged, and the listener is never called.
                JSONObject gmaCustomParams = localExtras.containsKey("custom_bid_sdk")
                        ? (JSONObject) localExtras.get("custom_bid_sdk")
                        : null;
                // Completion arrives through onCompleteListener, which reads the listener and
                // localExtras fields as they are when it runs.
                rewardedVideoAdUnit.fetchDemand(keywordsMap, gmaCustomParams, true, onCompleteListener);
            } else {
                if (this.listener!= null){
                    // A missing configId is reported as a load failure, not as a bidding error.
                    this.listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } catch (Exception err) {
            FadsLogger.Companion.log("Error loadBidding : " + err.getMessage());
        }
    }

    @Override
    protected void onInvalidate() {
        // Drops the ad unit and callback and empties the map, so hasVideoAvailable then returns
        // false.
        rewardedVideoAdUnit = null;
        onCompleteListener = null;
        keywordsMap.clear();
    }
}
