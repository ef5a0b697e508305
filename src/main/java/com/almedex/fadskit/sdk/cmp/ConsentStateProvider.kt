/*
 * Gives consent code its activity holder, a timeout, the stored grant flag and the in-memory shown
 * flag.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.device.ActivityHolder

internal interface ConsentStateProvider {
    fun getPlatformConfig(): ActivityHolder
    fun getTimeoutMillis(): Long
    fun isConsentGranted(): Boolean
    fun markConsentShown()
    fun isConsentShown(): Boolean
}
