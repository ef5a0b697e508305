package com.almedex.fadskit.sdk.logs

/**
 * constants for logs
 */
internal const val KEY_TAG = "[FadsKit] "
