/*
 * Declares two file-private constants: a float value of -1 and a 5000 ms default timeout.
 */
package com.almedex.fadskit.ads.state

private const val NO_VALUE = -1F
private const val DEFAULT_TIMEOUT_MS = 5000L
