/*
 * Initializes the Amazon ad SDK from an adapter configuration map. initializeNetwork needs an
 * "appKey" entry and an activity from FadsKitComponent; it then registers the key, sets MRAID
 * versions and a custom MRAID policy, disables geolocation, and sets logging and test mode from
 * the kit's debug setting. Success goes to the listener only when AdRegistration reports itself
 * initialized, while any exception reaches the listener with the configuration-error text. Bidding
 * always yields null.
 */
package com.almedex.fadskit.sdk.ads.amazon;

import android.content.Context;

import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;

import java.util.Map;

public class AmazonAdapterConfiguration extends NetworkAdapterBase {

    @Override
    public void initializeNetwork(Context context, @Nullable Map<String, String> adapterConfiguration,
                                  @Nullable AdapterStateListener adapterStateListener) {
        try {
            if (adapterConfiguration != null && adapterConfiguration.containsKey("appKey")) {
                FadsKitComponent sdkLocator = FadsKitComponent.Companion.getInstance();

                // Without a component or activity nothing is registered and nothing is logged; the
                // listener is then notified only if the SDK was already initialized.
                if (sdkLocator != null && sdkLocator.getActivity() != null) {
                    AdRegistration.getInstance(adapterConfiguration.get("appKey"), sdkLocator.getActivity());
                    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                    AdRegistration.useGeoLocation(false);

                    // In debug mode logging is turned on only when "isTest" is present, and
                    // testing is enabled only for the exact value "1" ("true" disables it);
                    // outside debug, logging is turned off.
                    if (sdkLocator.getSettings().isDebug() && adapterConfiguration != null) {
                        if (adapterConfiguration.containsKey("isTest")) {
                            boolean isTest = adapterConfiguration.get("isTest").equals("1");
                            try {
                                AdRegistration.enableLogging(true);
                                AdRegistration.enableTesting(isTest);
                            } catch (Exception e) {
                                FadsLogger.Companion.log(e.getMessage());
                            }
                        }
                    } else
                        AdRegistration.enableLogging(false);
                }

            } else
                FadsLogger.Companion.log(LogMessages.ADAPTER_CONFIGURATION_ERROR.getText()+"appKey is empty");

            // On the normal path the listener hears nothing unless the SDK reports itself
            // initialized.
            if (AdRegistration.isInitialized() && adapterStateListener != null) {
                adapterStateListener.onAdapterInitialized(
                        AmazonAdapterConfiguration.class,
                        LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText()
                );
            }
        } catch (Exception ex){
            FadsLogger.Companion.log(LogMessages.ADAPTER_CONFIGURATION_ERROR.getText()+"appKey "+ex.getLocalizedMessage());
            // The same onAdapterInitialized callback carries the error text here, so callers have
            // to read the message to tell failure from success.
            if (adapterStateListener != null)
                adapterStateListener.onAdapterInitialized(AmazonAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }

    @Nullable
    @Override
    public String getBidding(Context context) {
        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        // A fixed string, not read from the SDK at runtime.
        return "8.3.1";
    }
}
