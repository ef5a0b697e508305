/*
 * Shared analytics limits, the sdate day format and the default event count.
 */
package com.almedex.fadskit.analytics

const val MAX_EVENT_QUEUE_SIZE = 1000
const val DATE_FORMAT = "yyyy-MM-dd"
private const val UNKNOWN_VALUE = "unknown"
const val DEFAULT_EVENT_COUNT = 1
