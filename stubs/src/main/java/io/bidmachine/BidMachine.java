/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine;

import android.content.Context;
import android.text.TextUtils;

public final class BidMachine {
    private static String sellerId;
    private static boolean loggingEnabled;
    private static boolean testMode;
    private static Boolean subjectToGDPR;
    private static boolean consent;
    private static String consentString;

    private BidMachine() {
    }

    /**
     * Just stores the seller id: any non-empty id is initialized at once, whereas BidMachine
     * initializes asynchronously.
     */
    public static void initialize(Context context, String seller) {
        sellerId = seller;
    }

    public static boolean isInitialized() {
        return !TextUtils.isEmpty(sellerId);
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setSubjectToGDPR(Boolean subject) {
        subjectToGDPR = subject;
    }

    public static void setConsentConfig(boolean hasConsent, String gdprConsentString) {
        consent = hasConsent;
        consentString = gdprConsentString;
    }
}
