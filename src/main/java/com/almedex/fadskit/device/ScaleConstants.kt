/*
 * Holds a count of decimal places as a compile-time constant.
 */
package com.almedex.fadskit.device

internal object ScaleConstants {
    const val DECIMAL_PLACES = 2
}
