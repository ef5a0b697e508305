/*
 * Finds the AppLovin SDK instance, sets the kit's plugin version on it, and reports success or a
 * configuration error to the adapter state listener. A non-empty key from the params is kept in a
 * static field that getSdkKey and getBidding read later. A manifest key takes precedence over it
 * when one is present. getBidding returns the instance's bid token, or null when no instance can
 * be found.
 */
package com.almedex.fadskit.sdk.ads.applovin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.almedex.fadskit.FadsConfig;
import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

/**
 * Starts the AppLovin SDK with the key from the manifest ("applovin.sdk.key") or, failing that,
 * the "sdk_key" entry of the adapter configuration, which the ad adapters read back.
 */
public class AppLovinAdapterConfiguration extends NetworkAdapterBase {

    /**
     * The version string set on the SDK instance during initializeNetwork.
     */
    public static final String APPLOVIN_PLUGIN_VERSION = "FadsKit-" + FadsConfig.VERSION_NAME;
    private static final String KEY_SDK_KEY = "sdk_key";
    private static final String MANIFEST_SDK_KEY = "applovin.sdk.key";
    /**
     * Volatile so that a key written during initialization is seen by threads that later call
     * getSdkKey or getBidding. It stays null until a non-empty key arrives.
     */
    private static volatile String sdkKey;

    public static String getSdkKey() {
        return sdkKey;
    }

    /**
     * Any exception, such as the package not being found, counts as having no valid key.
     */
    public static boolean androidManifestContainsValidSdkKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && !TextUtils.isEmpty(metaData.getString(MANIFEST_SDK_KEY));
        } catch (Exception e) {
            return false;
        }
    }

    private static AppLovinSdk retrieveSdk(Context context) {
        if (androidManifestContainsValidSdkKey(context)) {
            return AppLovinSdk.getInstance(context);
        }
        // Without a manifest key, a null or empty stored key gives null rather than an instance.
        return TextUtils.isEmpty(sdkKey) ? null : AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> params, AdapterStateListener adapterStateListener) {
        String result = LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText();
        try {
            // A missing or empty entry keeps any key stored by an earlier call, so a later call
            // without the key still finds an instance.
            if (params != null && !TextUtils.isEmpty(params.get(KEY_SDK_KEY))) {
                sdkKey = params.get(KEY_SDK_KEY);
            }
            AppLovinSdk sdk = retrieveSdk(context);
            if (sdk == null) {
                result = LogMessages.ADAPTER_CONFIGURATION_ERROR.getText();
                FadsLogger.Companion.log(result + "sdk_key is empty");
            } else {
                sdk.setPluginVersion(APPLOVIN_PLUGIN_VERSION);
            }
        } catch (Exception e) {
            result = LogMessages.ADAPTER_CONFIGURATION_ERROR.getText();
            FadsLogger.Companion.log(result + e.getLocalizedMessage());
        }
        // Reached on every path, so the listener gets exactly one result: the success text or the
        // error text.
        adapterStateListener.onAdapterInitialized(AppLovinAdapterConfiguration.class, result);
    }

    @Override
    public String getBidding(Context context) {
        AppLovinSdk sdk = retrieveSdk(context);
        // Null whenever retrieveSdk finds neither a manifest key nor a stored key.
        return sdk == null ? null : sdk.getAdService().getBidToken();
    }
}
