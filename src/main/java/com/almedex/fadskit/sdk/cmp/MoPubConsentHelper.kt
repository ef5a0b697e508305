/*
 * Wraps MoPub privacy calls so that each one returns a fallback instead of throwing. The fallback
 * is true for the dialog and GDPR checks, false for initialization and null for consent data.
 * isShouldShowConsentDialog combines MoPub's own answer with the consent status and the caller's
 * stored grant.
 */
package com.almedex.fadskit.sdk.cmp

import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentData
import com.mopub.common.privacy.ConsentStatus

object MoPubConsentHelper {

    fun isShouldShowConsentDialog(consentGranted: Boolean): Boolean {
        return try {
            // Before initialization, the dialog is always requested.
            if (!MoPub.isSdkInitialized()) {
                println("isShouldShowConsentDialog = true, MoPub isSdkInitialized = false")
                return true
            }
            val shouldShow = MoPub.getPersonalInformationManager()?.shouldShowConsentDialog() ?: true
            // A missing personal information manager counts as GDPR applying and the dialog being
            // needed.
            val gpdrApplicable = MoPub.getPersonalInformationManager()?.gdprApplies() ?: true
            val status = MoPub.getPersonalInformationManager()?.getPersonalInfoConsentStatus()
            println("isShouldShowConsentDialog shouldShow: $shouldShow")
            println("isShouldShowConsentDialog gpdrApplicable: $gpdrApplicable")
            println("isShouldShowConsentDialog status: $status")
            println("isShouldShowConsentDialog consentGranted by a user from v1: $consentGranted")
            // Example: if shouldShow is false, GDPR applies and status is DNT, then with
            // consentGranted false the result is true, and with it true the result is false.
            return when {
                shouldShow -> true
                status == ConsentStatus.EXPLICIT_NO -> true
                gpdrApplicable && (status == ConsentStatus.UNKNOWN || !consentGranted && status == ConsentStatus.DNT) -> true
                else -> false
            }
        } catch (e: Exception) {
            println("isShouldShowConsentDialog error: ${e.localizedMessage}")
            true
        }
    }

    fun isSdkInitialized(): Boolean {
        return try {
            MoPub.isSdkInitialized()
        } catch (e: Exception) {
            println("isShouldShowConsentDialog error: ${e.localizedMessage}")
            false
        }
    }

    fun isGdprApplicable() : Boolean =  try {
        MoPub.getPersonalInformationManager()?.gdprApplies() ?: true
    } catch (e: Exception) {
        true
    }

    fun getConsentData() : ConsentData? = try{
        MoPub.getPersonalInformationManager()?.consentData
    } catch (e: Exception) {
        println("isShouldShowConsentDialog error: ${e.localizedMessage}")
        null
    }
}
