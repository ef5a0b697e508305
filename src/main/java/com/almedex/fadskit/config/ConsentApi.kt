package com.almedex.fadskit.config

import java.util.Calendar

/**
 * An interface class to represent a user's consent to transfer information.
 */
interface ConsentApi {
    /**
     * Set the initial consent data for the GDPR framework.
     * @param applies
     * true if GDPR applies to the user.
     * @param isConsentGranted
     * true if the user has given GDPR consent.
     */
    fun setConsent(applies: Boolean, isConsentGranted: Boolean)

    /**
     * Set the URL for the config.
     * @param url
     * Physical address config.
     */
    fun setConfigUrl(url: String?)

    /**
     * Set the initial consent data for regulatory framework CCPA.
     * @param applies
     * true if CCPA applies to the user.
     * @param isConsentOptOut
     * true if the user has given CCPA consent.
     */
    fun setCcpa(applies: Boolean, isConsentOptOut: Boolean)

    /**
     * Restore default consent data for the GDPR and CCPA frameworks.
     */
    fun resetConsent()

    /**
     * Stores whether the device is a tablet.
     * @param isEnabled
     * true for a tablet.
     */
    fun setPadFlag(isEnabled: Boolean)

    /**
     * Check for user consent for regulatory framework GDPR.
     * @return
     * true if the user agrees to provide information
     * false in any other case.
     */
    fun isConsented(): Boolean

    /** Enabling and disabling debug logs.
     * @param enable
     * true if you want to output debug logs.
     */
    fun setDebug(enable: Boolean)

    /**
     * Set the URL for the statistics.
     * @param url
     * Physical address of the statistics.
     */
    fun setStatsUrl(url: String?)

    /**
     * @return
     * true while no config is cached or a config request is running.
     */
    fun isWaitingForConfig(): Boolean

    /**
     * Check for user consent for regulatory framework CCPA.
     * @param callback
     * Custom block to call back consent data.
     */
    fun onConsent(callback: (isConsented: Boolean) -> Unit)
    /**
     * Takes a full Calendar, so the time of day as well as the date reaches the implementation.
     */
    fun isAfter(calendar: Calendar): Boolean

    // Names used by FadsKitWrapper and AdsManager
    fun setGdprConsent(applies: Boolean, isConsentGranted: Boolean) = setConsent(applies, isConsentGranted)
    fun setPrivacyFlags(applies: Boolean, isConsentGranted: Boolean) = setConsent(applies, isConsentGranted)
    fun setCcpaConsent(applies: Boolean, isConsentOptOut: Boolean) = setCcpa(applies, isConsentOptOut)
    fun setConsentFlags(applies: Boolean, isConsentOptOut: Boolean) = setCcpa(applies, isConsentOptOut)
    fun onConsentResult(consentGiven: (isConsented: Boolean) -> Unit) = onConsent(consentGiven)
    fun isConsentProvided(): Boolean = isConsented()
    fun isConsentBlocked(): Boolean = isWaitingForConfig()
    fun onSdkStarted() = resetConsent()
}
