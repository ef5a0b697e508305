/*
 * Fallback strings returned when a device or app value cannot be read.
 */
package com.almedex.fadskit.device

internal object DefaultValues {
    const val UNKNOWN_VALUE = "unknown"
    const val DEFAULT_VERSION = "0.0.0"
}
