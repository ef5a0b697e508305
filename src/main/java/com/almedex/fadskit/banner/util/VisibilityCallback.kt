/*
 * Single-method callback told whether something is visible, as a boolean.
 */
package com.almedex.fadskit.banner.util

interface VisibilityCallback {
    fun onChanged(isVisible: Boolean)
}
