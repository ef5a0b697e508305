/*
 * Starts the Vungle SDK by handing the configured app id to the shared VungleRouter, then turns
 * the SDK's asynchronous init result into one listener call. Success and any VungleException both
 * go through onAdapterInitialized and differ only in the message text.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.content.Context;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.vungle.warren.InitCallback;
import com.vungle.warren.error.VungleException;

import java.util.Map;

/**
 * Starts Vungle through VungleRouter with the "appId" entry of the network configuration. The
 * listener hears of the result once the SDK reports it.
 */
public class VungleAdapterConfiguration extends NetworkAdapterBase {

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, final AdapterStateListener listener) {
        // A null configuration or a missing key gives a null appId, which is passed on unchanged
        // to initVungle.
        String appId = configuration == null ? null : configuration.get("appId");
        VungleRouter.getInstance().initVungle(context, appId, new InitCallback() {
            @Override
            public void onSuccess() {
                listener.onAdapterInitialized(VungleAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
            }

            @Override
            public void onError(VungleException exception) {
                listener.onAdapterInitialized(VungleAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
            }
        });
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }
}
