/*
 * Single-method callback told whether something is ready, as a boolean.
 */
package com.almedex.fadskit.banner.util

interface ReadyCallback {
    fun onChanged(ready: Boolean)
}
