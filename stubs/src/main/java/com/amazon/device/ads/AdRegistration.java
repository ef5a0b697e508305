/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: registration with an
 * app key and the settings given.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;

public final class AdRegistration {
    private static AdRegistration instance;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.NONE;
    private static boolean geoLocation = true;
    private static boolean logging;
    private static boolean testing;
    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (TextUtils.isEmpty(appKey) || context == null) {
            throw new IllegalArgumentException("app key and context are required");
        }
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocation = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /**
     * The flag changes no bid in this stub, unlike the Amazon SDK, where testing mode asks for
     * test ads.
     */
    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static boolean isTestMode() {
        return testing;
    }
}
