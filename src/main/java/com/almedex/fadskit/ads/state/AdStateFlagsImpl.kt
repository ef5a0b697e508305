/*
 * Each flag is backed by its own AtomicBoolean, so marks, clears and reads from different threads
 * see the latest value without locking. The flags are independent: marking one never clears
 * another, so ready and error can both be true at once.
 */
package com.almedex.fadskit.ads.state

import java.util.concurrent.atomic.AtomicBoolean

internal class AdStateFlagsImpl : AdStateFlags {

    private val readyFlag = AtomicBoolean(false)
    private val shownFlag = AtomicBoolean(false)
    private val errorFlag = AtomicBoolean(false)

    override fun markReady() {
        readyFlag.set(true)
    }

    override val isReady: Boolean
        get() = readyFlag.get()

    override fun clearReady() {
        readyFlag.set(false)
    }

    override fun markShown() {
        shownFlag.set(true)
    }

    override val isShown: Boolean
        get() = shownFlag.get()

    override fun clearShown() {
        shownFlag.set(false)
    }

    override fun markError() {
        errorFlag.set(true)
    }

    override val isError: Boolean
        get() = errorFlag.get()

    override fun clearError() {
        errorFlag.set(false)
    }
}
