package com.almedex.fadskit.banner.util

/**
 * AdStateStore calls this for the rewarded enable flag, only when it changes.
 */
interface BooleanListener {
    /** Invoked whenever the boolean flag value changes. */
    fun onValueChanged(value: Boolean)
}
