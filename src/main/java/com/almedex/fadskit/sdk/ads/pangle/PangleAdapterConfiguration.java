package com.almedex.fadskit.sdk.ads.pangle;

import android.content.Context;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

/**
 * Starts Pangle with the "appId" entry of the network configuration and hands the SDK's ad manager
 * to the adapters.
 */
public class PangleAdapterConfiguration extends NetworkAdapterBase {

    public static TTAdManager getPangleSdkManager() {
        return TTAdSdk.getAdManager();
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, AdapterStateListener listener) {
        String appId = configuration == null ? null : configuration.get("appId");
        // A missing app id leaves the SDK unstarted and is reported as a configuration error.
        if (TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build())) {
            listener.onAdapterInitialized(PangleAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } else {
            listener.onAdapterInitialized(PangleAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }
}
