/*
 * Holds one integer status code, STATUS_READY, with the value 1.
 */
package com.almedex.fadskit.constants

object AdStatus {
    const val STATUS_READY = 1
}
