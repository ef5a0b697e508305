package com.almedex.fadskit.banner.util

import com.almedex.fadskit.analytics.AnalyticsParams
import com.almedex.fadskit.analytics.EventDispatcher
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Helpers for formatting ad revenue values.
 */
object RevenueFormatter {

    /**
     * Divides [revenue] by 1000 and rounds the result to a precision of three
     * more digits than [revenue] has after its decimal separator.
     *
     * @param revenue Revenue value to convert.
     * @return Converted revenue as [BigDecimal] with stripped trailing zeros, or zero on error.
     */
    @JvmStatic
    @Synchronized
    fun toDecimalRevenue(revenue: Double): BigDecimal {
        return try {
            val separatorIndex = if (revenue.toString().contains("."))
                revenue.toString().indexOf('.') + 1
            else
                revenue.toString().indexOf(',') + 1

            // Counts every character after the separator, exponent included: 1.25 gives 2 + 3 = 5,
            // and 1.0E-5 gives 4 + 3 = 7.
            val scale = revenue.toString().substring(separatorIndex).count() + 3

            // MathContext counts significant digits, not decimal places: 1.25 / 1000 = 0.00125,
            // kept at 5 significant digits.
            BigDecimal.valueOf(revenue / 1000)
                .round(MathContext(scale, RoundingMode.HALF_EVEN)).stripTrailingZeros()
        } catch (e: Exception) {
            // NaN and infinite input land here because BigDecimal.valueOf rejects them. Neither
            // has a separator, so the index computed above is 0.
            FadsLogger.logError(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)

            EventDispatcher.dispatchEvent(
                "app_assert",
                AnalyticsParams.buildErrorParams(
                    this::class.java.name,
                    null,
                    e.message.withValuePrefix() + revenue
                ),
                1
            )

            BigDecimal(0.0)
        }
    }

    /**
     * Converts the absolute value of [revenue] to a plain decimal string.
     * Returns `"0.0"` on error.
     */
    @JvmStatic
    @Synchronized
    fun formatRevenue(revenue: Double): String {
        return try {
            // Gives plain digits with the sign dropped: 1.0E-5 becomes "0.000010", and -2.5
            // becomes "2.5".
            BigDecimal
                .valueOf(abs(revenue))
                .toPlainString()
        } catch (e: Exception) {
            FadsLogger.logError(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)

            EventDispatcher.dispatchEvent(
                "app_assert",
                AnalyticsParams.buildErrorParams(
                    this::class.java.name,
                    null,
                    e.message.withValuePrefix() + "sdkRevenueToString"
                ),
                1
            )

            "0.0"
        }
    }

    fun formatRevenueFromEcmpForUnit(revenue: Double) = toDecimalRevenue(revenue)

    fun revenueToString(revenue: Double) = formatRevenue(revenue)

    /** Returns the plain string form of this value, or `"0.0"` on error. */
    fun BigDecimal.toPlainString2(): String {
        return try {
            toPlainString()
        } catch (e: Exception) {
            FadsLogger.logError(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)

            // Inside this extension, this is the BigDecimal receiver, so its class name is
            // reported.
            EventDispatcher.dispatchEvent(
                "app_assert",
                AnalyticsParams.buildErrorParams(
                    this::class.java.name,
                    null,
                    e.message.withValuePrefix() + "0.0"
                ),
                1
            )

            return "0.0"
        }
    }
}
