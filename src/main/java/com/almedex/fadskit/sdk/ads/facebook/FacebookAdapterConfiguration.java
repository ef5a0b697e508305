/*
 * Initializes Audience Network and then the bidding helper, and reports one result to the adapter
 * state listener. If either call throws, the result becomes the configuration error text and the
 * exception's message is logged. If the first call throws, the second is not run.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.content.Context;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;

import java.util.Map;

/**
 * Starts Audience Network and its bidding kit. The bid token is the Audience Network bidder
 * token.
 */
public class FacebookAdapterConfiguration extends NetworkAdapterBase {

    @Override
    public void initializeNetwork(Context context, Map<String, String> params, AdapterStateListener adapterStateListener) {
        String result = LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText();
        try {
            AudienceNetworkAds.initialize(context);
            FacebookBidding.initialize(context);
        } catch (Exception e) {
            result = LogMessages.ADAPTER_CONFIGURATION_ERROR.getText();
            FadsLogger.Companion.log(result + e.getLocalizedMessage());
        }
        adapterStateListener.onAdapterInitialized(FacebookAdapterConfiguration.class, result);
    }

    @Override
    public String getBidding(Context context) {
        // Read from Audience Network on every call. No initialization check is made first.
        return BidderTokenProvider.getBidderToken(context);
    }
}
