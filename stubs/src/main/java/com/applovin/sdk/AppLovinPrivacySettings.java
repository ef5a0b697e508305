/*
 * Stand-in for the AppLovin SDK, not the real SDK: keeps the privacy flags it is given.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    /** Null until set. */
    public static Boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    /** Null until set. */
    public static Boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
