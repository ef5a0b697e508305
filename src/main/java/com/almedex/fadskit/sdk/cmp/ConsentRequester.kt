/*
 * Public entry point for asking the SDK to begin consent for an ad unit.
 */
package com.almedex.fadskit.sdk.cmp

interface ConsentRequester {
    fun requestConsent(adUnitId: String?)
}
