/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.cm;

public final class OguryChoiceManagerExternal {
    private static boolean consent;
    private static String consentOrigin;

    private OguryChoiceManagerExternal() {
    }

    public static void setConsent(boolean granted, String origin) {
        consent = granted;
        consentOrigin = origin;
    }
}
