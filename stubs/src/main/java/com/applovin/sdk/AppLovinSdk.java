/*
 * Stand-in for the AppLovin SDK, not the real SDK: one instance per SDK key; the key comes
 * from the call or from the manifest meta-data "applovin.sdk.key".
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdk {
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();
    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        adService = new AppLovinAdService(sdkKey);
    }

    /**
     * The settings and context are ignored; only the key selects or creates the cached instance,
     * whereas the AppLovin SDK applies the settings it is given.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (TextUtils.isEmpty(sdkKey)) {
            throw new IllegalArgumentException("No SDK key specified");
        }
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(manifestSdkKey(context), new AppLovinSdkSettings(), context);
    }

    private static String manifestSdkKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /**
     * The plugin version is discarded here, unlike the AppLovin SDK, which keeps it.
     */
    public void setPluginVersion(String pluginVersion) {
    }
}
