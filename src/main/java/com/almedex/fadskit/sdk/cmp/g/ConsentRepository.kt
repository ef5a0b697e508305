/*
 * Implements ConsentStateProvider. The shown flag goes to an in-memory cache and the grant flag to
 * the fads key-value store, and the timeout is a fixed 5000 ms.
 */
package com.almedex.fadskit.sdk.cmp.g

import com.almedex.fadskit.device.ActivityHolder
import com.almedex.fadskit.sdk.cmp.ConsentStateProvider
import com.almedex.fadskit.sdk.cmp.activity.ConsentComponent

internal class ConsentRepository(
    private val cache: ConsentShownCache,
    private val storage: KeyValueStorage
) : ConsentStateProvider {

    override fun markConsentShown() {
        cache.markShown()
    }

    override fun isConsentShown(): Boolean {
        return cache.isShown()
    }

    override fun getPlatformConfig(): ActivityHolder {
        // Uses the currently shared component's activity, which is null when no component is
        // current.
        return ActivityHolder(ConsentComponent.shared.current?.activity)
    }

    override fun getTimeoutMillis(): Long {
        return 5000L
    }

    override fun isConsentGranted(): Boolean {
        // A key never written reads false in the SharedPreferencesStorage implementation.
        return storage.getFadsBoolean("fads_grant_consent")
    }
}
