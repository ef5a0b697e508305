/*
 * Keeps a private placeholder string visible only inside this object.
 */
package com.almedex.fadskit.analytics

internal object Defaults {
    private const val unknownValue = "unknown"
}
