/*
 * Process-wide static store for the SDK's settings and consent state: initialization, test mode,
 * GDPR and CCPA applicability, consent, app key, publisher id, app version, custom data, the
 * consent result, the SDK listener and the consent delegate. Every accessor is static synchronized
 * on the class, so reads and writes are serialized. Boolean flags start as null, so callers of
 * their getters must handle null as "not set yet". reset() returns every field to its starting
 * value, after which the setters must be called again.
 */
package com.almedex.fadskit.ads;

import android.util.Pair;

import com.almedex.fadskit.sdk.api.FAdsKitConsentDelegate;
import com.almedex.fadskit.sdk.api.FAdsKitListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkState {

    /**
     * Each flag stays null until its setter runs, so a null from a getter means "never set",
     * distinct from a stored false.
     */
    private static AtomicBoolean isInitialized = null;
    private static AtomicBoolean isTestMode = null;
    private static AtomicBoolean isGdprApplicable = null;
    private static AtomicBoolean isConsentGiven = null;
    private static AtomicBoolean isCcpaApplicable = null;

    /**
     * Key and id start as empty strings rather than null, and reset() restores that; they become
     * null only if a setter is passed null.
     */
    private static volatile String appKey = new String("");
    private static volatile String publisherId = new String("");
    /**
     * First element is GDPR applicability, second the TCF string, both exactly as given to
     * setConsentResult.
     */
    private static volatile Pair<Boolean, String> consentResult = null;
    private static volatile FAdsKitListener sdkListener = null;
    private static volatile FAdsKitConsentDelegate consentDelegate = null;

    private static String appVersion = null;
    private static String customData = null;

    /**
     * All state is static, so any instance or subclass shares the same values.
     */
    protected SdkState() {
    }

    public static synchronized AtomicBoolean getInitialized() {
        return isInitialized;
    }

    public static synchronized void setInitialized(boolean initialized){
        // A new AtomicBoolean replaces the old one instead of calling set() on it, so a reference
        // obtained earlier from getInitialized keeps its old value.
        isInitialized = new AtomicBoolean(initialized);
    }

    public static synchronized AtomicBoolean getGdprApplicable() {
        return isGdprApplicable;
    }

    public static synchronized void setGdprApplicable(boolean gdprApplicable) {
        isGdprApplicable = new AtomicBoolean(gdprApplicable);
    }

    public static synchronized AtomicBoolean getTestMode() {
        return isTestMode;
    }

    public static synchronized void setTestMode(boolean testMode){
        isTestMode = new AtomicBoolean(testMode);
    }

    public static synchronized AtomicBoolean getConsentGiven() {
        return isConsentGiven;
    }

    public static synchronized void setConsentGiven(boolean consentGiven) {
        isConsentGiven = new AtomicBoolean(consentGiven);
    }

    public static synchronized  AtomicBoolean getCcpaApplicable() {
        return isCcpaApplicable;
    }

    public static synchronized void setCcpaApplicable(boolean ccpaApplicable){
        isCcpaApplicable = new AtomicBoolean(ccpaApplicable);
    }

    public static synchronized String getPublisherId() {
        return publisherId;
    }

    public static synchronized void setPublisherId(String master){
        // Stored as given, without a null or empty check.
        publisherId = master;
    }

    public static synchronized FAdsKitListener getSdkListener() {
        return sdkListener;
    }

    public static synchronized void setSdkListener(FAdsKitListener sdkListener) {
        SdkState.sdkListener = sdkListener;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized void setAppKey(String appKey) {
        SdkState.appKey = appKey;
    }

    public static synchronized String getAppVersion() {
        return appVersion;
    }

    public static synchronized void setAppVersion(String appVersion) {
        SdkState.appVersion = appVersion;
    }

    public static synchronized FAdsKitConsentDelegate getConsentDelegate() {
        return consentDelegate;
    }

    public static synchronized void setConsentDelegate(FAdsKitConsentDelegate consentDelegate) {
        SdkState.consentDelegate = consentDelegate;
    }

    public static synchronized String getCustomData() {
        return customData;
    }

    public static synchronized void setCustomData(String customData) {
        SdkState.customData = customData;
    }

    public static synchronized Pair<Boolean, String> getConsentResult() {
        return consentResult;
    }

    public static synchronized void setConsentResult(boolean isGdprApplicable, String tcfString) {
        // Each call builds a fresh Pair, replacing any earlier result.
        consentResult = new Pair<>(isGdprApplicable, tcfString);
    }

    /**
     * After this the flag getters and getConsentResult return null again, while getAppKey and
     * getPublisherId return empty strings.
     */
    public static synchronized void reset() {
        isInitialized = null;
        isGdprApplicable = null;
        isTestMode = null;
        isConsentGiven = null;
        isCcpaApplicable = null;
        sdkListener = null;
        appVersion = null;
        consentDelegate = null;
        customData = null;
        consentResult = null;
        appKey = new String("");
        publisherId = new String("");
    }
}
