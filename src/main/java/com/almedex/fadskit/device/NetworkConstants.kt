/*
 * Holds one private -1 constant, readable only inside this object.
 */
package com.almedex.fadskit.device

internal object NetworkConstants {
    private const val NO_VALUE = -1
}
