/*
 * Atomic flag that starts false and, once marked, stays true for this instance.
 */
package com.almedex.fadskit.sdk.cmp.g

import java.util.concurrent.atomic.AtomicBoolean

class ConsentShownCache {
    private val shown = AtomicBoolean(false)
    fun markShown() {
        shown.set(true)
    }

    fun isShown(): Boolean {
        return shown.get()
    }
}
