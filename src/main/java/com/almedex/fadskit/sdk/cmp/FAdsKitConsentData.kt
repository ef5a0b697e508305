package com.almedex.fadskit.sdk.cmp

/**
 * Consent state passed to FAdsKitConsentDelegate.FAdsKitConsentStatus.
 */
data class FAdsKitConsentData(
    val isConsentShown: Boolean,
    val isShouldConsentShow: Boolean,
    val privacyLink: String,
    val vendorListLink: String,
    val gdprApplicable: Boolean
)
