package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.device.DateUtils
import java.util.Date

internal object AnalyticsDates {
    @JvmField val instance = this

    /**
     * Only day precision is kept, so every moment of one day formats to the same string.
     */
    private const val DATE_FORMAT = "yyyy-MM-dd"

    /**
     * Format date to String with pattern
     * @param [Date] - current date
     * @return [String] date in pattern format
     */
    @JvmStatic
    fun formatDate(date: Date): String {
        // Time of day is dropped, so parsing the result back gives midnight of that day.
        return DateUtils.formatDate(DATE_FORMAT, date)
    }

    /**
     * Parse string to date
     *
     * @param dateString - String for parse
     *
     * @return Date from dateString, or the current date if there is none
     */

    @JvmStatic
    fun parseDate(dateString: String?): Date = dateString?.let { date ->
        DateUtils.parseDate(DATE_FORMAT, date)
    } ?: Date()
}
