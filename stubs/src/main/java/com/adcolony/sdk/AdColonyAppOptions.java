/*
 * Stand-in for the AdColony SDK, not the real SDK.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";

    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    /**
     * These settings are only stored here and change no ad, unlike AdColony, which applies them to
     * ad serving.
     */
    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consentStrings.put(framework, consentString);
        return this;
    }
}
