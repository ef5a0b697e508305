/*
 * Single-method callback notified with a true or false flag value.
 */
package com.almedex.fadskit.banner.util

interface BooleanCallback {
    fun onChanged(flag: Boolean)
}
