/*
 * Codes for the sendStatus column, plus two limit constants.
 */
package com.almedex.fadskit.sdk.analytics.db

object SendStatus {
    const val STATUS_READY = 1
    const val STATUS_SENT = 2
    const val STATUS_FAILED = 3

    const val LIMIT_SHORT = 15
    const val LIMIT_LONG = 25
}
