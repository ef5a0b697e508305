/*
 * Integer ad states, numbered from 0 for idle through 5 for failed.
 */
package com.almedex.fadskit.constants

object AdStateCodes {
    const val STATE_IDLE = 0

    const val STATE_LOADING = 1

    const val STATE_LOADED = 2

    const val STATE_SHOWING = 3

    const val STATE_CLOSED = 4

    const val STATE_FAILED = 5
}
