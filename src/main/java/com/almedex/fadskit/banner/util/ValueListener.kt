package com.almedex.fadskit.banner.util

/**
 * Generic callback that receives a value.
 *
 * @param T Type of the received value.
 */
fun interface ValueListener<T> {
    /**
     * Declared as fun interface, so a Kotlin lambda can stand in for it.
     */
    fun onValue(value: T)
}
