/*
 * Converts a millisecond count to seconds truncated to a given number of decimal places; any
 * failure dispatches an app_assert analytics event, logs, and returns 0.0.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.analytics.AnalyticsParams
import com.almedex.fadskit.analytics.EventDispatcher
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.math.BigDecimal
import java.math.RoundingMode

object TimeScaler {

    @Synchronized
    @JvmStatic
    fun scaleToSeconds(time: Long, scaleMode: Int): Double {
        return try {
            // negative values are bit-inverted before scaling
            val result: Double = if (time < 0) (time.inv()).toDouble() else time.toDouble()
            // scaleMode is the decimal count and DOWN truncates: 1999 with 2 gives 1.99, and -2000
            // inverts to 1999 first, giving the same.
            val bd = BigDecimal(result / 1000).setScale(scaleMode, RoundingMode.DOWN)
            bd.toDouble()
        } catch (e: Exception) {
            val buildParams = AnalyticsParams.buildErrorParams(
                this.javaClass.name,
                null,
                withValuePrefix(e.message) + time
            )
            EventDispatcher.dispatchEvent("app_assert", buildParams, 1)
            FadsLogger.log(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage ?: "")
            0.0
        }

    }
}
