/*
 * Starts the BidMachine SDK from the seller ID in the adapter configuration map. It then copies
 * the kit's test-mode setting onto SDK logging and test mode, and marks the user as GDPR subject
 * with consent only when two kit flags are both on. Every path makes exactly one
 * onAdapterInitialized call, carrying either the configuration name or the error name. getBidding
 * supplies no bid token.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.BidMachine;

import java.util.Map;

public class BidMachineAdapterConfiguration extends NetworkAdapterBase {

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration,
                                  @NonNull final AdapterStateListener listener) {
        // A null map or a map without "sellerID" skips all SDK work and goes straight to the error
        // result at the last else.
        if (configuration != null && configuration.containsKey("sellerID")) {
            BidMachine.initialize(context, configuration.get("sellerID"));
            // Settings come from the kit singleton; if it is null, the SDK has already been given
            // the seller ID, yet the listener still gets the error result.
            FadsKitComponent sdk = FadsKitComponent.Companion.getInstance();
            if (sdk != null) {
                if(sdk.getSettings().isTestMode()) {
                    BidMachine.setLoggingEnabled(true);
                    BidMachine.setTestMode(true);
                } else {
                    BidMachine.setLoggingEnabled(false);
                    BidMachine.setTestMode(false);
                }
                // Both flags must be enabled; if either is off, no GDPR call is made here, so the
                // SDK keeps whatever GDPR state it already had.
                if(sdk.getSettings().isFlagEnabled("fAdsKitSetGDPRisApply")
                    && sdk.getSettings().isFlagEnabled("fAdsKitSetGDPRisConsented")) {
                    BidMachine.setSubjectToGDPR(true);
                    // Consent is passed as true with a null consent string.
                    BidMachine.setConsentConfig(true, null);
                }
                // Success is reported only after the SDK says it is initialized. An SDK that is
                // still starting gets the error result, so the listener is not left waiting.
                if (BidMachine.isInitialized()) {
                    listener.onAdapterInitialized(BidMachineAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION.name());
                } else {
                    listener.onAdapterInitialized(BidMachineAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
                }
            } else {
                listener.onAdapterInitialized(BidMachineAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
            }
        } else {
            listener.onAdapterInitialized(BidMachineAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
        }
    }

    @Nullable
    @Override
    public String getNetworkSdkVersion() {
        return "1.5.2";
    }

    @Nullable
    @Override
    public String getBidding(@NonNull final Context context) {
        // No bidding token is supplied for this network.
        return null;
    }
}
