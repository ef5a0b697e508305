/*
 * Groups two constant keys, one for storage and one for granted consent.
 */
package com.almedex.fadskit.banner.util

internal object ConsentKeys {
    const val STORAGE_KEY = "fads_storage"
    const val GRANT_CONSENT_KEY = "fads_grant_consent"
}
