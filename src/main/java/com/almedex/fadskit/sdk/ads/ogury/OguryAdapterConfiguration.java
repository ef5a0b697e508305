/*
 * Initializes the Ogury network for FadsKit. It reads the asset key from the configuration map,
 * starts the SDK through OguryCustomWrapper on the application context, and turns on Ogury debug
 * logging when FadsKit settings are in debug mode. It then reports the outcome to the
 * adapter-state callback.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.content.Context;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.ogury.core.OguryLog;

import java.util.Map;

/**
 * Manager class for Ogury Network
 */
@SuppressWarnings("ALL")
class OguryAdapterConfiguration extends NetworkAdapterBase {
    private final String NETWORK_NAME = OguryAdapterConfiguration.class.getCanonicalName();

    @Override
    public String getNetworkSdkVersion() {
        return null;
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, AdapterStateListener callback) {
        // The callback gets exactly one onAdapterInitialized call: the success text when every
        // step completes, or the configuration-error text when parsing or starting throws.
        try {
            String assetKey = OguryCustomConfigurationParser.getAssetKey(configuration);
            OguryCustomWrapper.start(context.getApplicationContext(), assetKey);
            FadsKitComponent sdk = FadsKitComponent.Companion.getInstance();
            // Debug logging is enabled only when the component exists and its settings report
            // debug mode.
            if (sdk != null && sdk.getSettings().isDebugMode())
                OguryLog.enable(OguryLog.Level.DEBUG);
            callback.onAdapterInitialized(OguryAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } catch (Exception e) {
            callback.onAdapterInitialized(OguryAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }
}
