package com.almedex.fadskit.sdk.ads.verizon;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.verizon.ads.VASAds;

import java.util.Map;

/**
 * Starts Verizon Ads with the "siteId" entry of the network configuration and runs the adapters'
 * work on the main thread.
 */
public class VerizonAdapterConfiguration extends NetworkAdapterBase {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void postOnUiThread(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, AdapterStateListener listener) {
        String siteId = configuration == null ? null : configuration.get("siteId");
        // Starting needs the Application; a missing site id is reported as a configuration error.
        if (VASAds.isInitialized() || (context != null
                && VASAds.initialize((Application) context.getApplicationContext(), siteId))) {
            listener.onAdapterInitialized(VerizonAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } else {
            listener.onAdapterInitialized(VerizonAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }
}
