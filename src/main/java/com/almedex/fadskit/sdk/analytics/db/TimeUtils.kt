/*
 * Returns the stored millis, or the current time if the value is not positive.
 */
package com.almedex.fadskit.sdk.analytics.db

import java.util.concurrent.atomic.AtomicLong

@Synchronized
fun AtomicLong.getTimeOrNow() =
    if (get() <= 0L) System.currentTimeMillis() else get()
