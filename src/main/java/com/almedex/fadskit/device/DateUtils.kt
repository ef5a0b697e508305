/*
 * Wraps Calendar, Date, SimpleDateFormat, TimeUnit and BigDecimal helpers for the SDK. Most
 * methods run their work in try/catch, log any failure and return a fallback instead of throwing:
 * false, 0, the current time or a fresh calendar. Instance methods marked @Synchronized all lock
 * on the same DateUtils instance. The companion formatter needs no instance, always uses an
 * English locale, takes no lock and reports failure as an empty string or null.
 */
package com.almedex.fadskit.device

import com.almedex.fadskit.banner.util.TimeScaler
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The locale given here is used only by parseDate and the instance formatDate; calendars come from
 * Calendar.getInstance with the default locale and time zone.
 */
internal class DateUtils(private val locale: Locale) {
    @Synchronized
    fun isAfter(calendar1: Calendar, calendar2: Calendar): Boolean = try {
        calendar1.after(calendar2)
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_CALENDAR_DATE_ERROR.text, e.localizedMessage)
        false
    }

    @Synchronized
    fun isBeforeDate(date1: Date, date2: Date): Boolean = try {
        // Both dates are copied into fresh calendars, so neither argument is mutated, and the
        // comparison is by instant in milliseconds.
        val calendar1 = getCalendar()
        val calendar2 = getCalendar()
        calendar1.time = date1
        calendar2.time = date2
        calendar1.before(calendar2)
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_CALENDAR_DATE_ERROR.text, e.localizedMessage)
        false
    }

    @Synchronized
    fun isBefore(calendar1: Calendar, calendar2: Calendar): Boolean = try {
        calendar1.before(calendar2)
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_CALENDAR_DATE_ERROR.text, e.localizedMessage)
        false
    }

    @Synchronized
    fun secondsToMillis(seconds: Long): Long = try {
        // TimeUnit saturates instead of overflowing, so huge inputs give Long.MAX_VALUE or
        // Long.MIN_VALUE rather than reaching the catch; e.g. 90 gives 90000.
        TimeUnit.SECONDS.toMillis(seconds)
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
        0
    }

    @Synchronized
    fun parseDate(pattern: String, date: String): Date = try {
        // A new SimpleDateFormat per call means no formatter state is shared between calls; text
        // that does not match the pattern lands in the catch, so callers get the current time
        // rather than an error.
        SimpleDateFormat(pattern, locale).parse(date) ?: Date()
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_CONFIG_DATE_ERROR.text, e.localizedMessage)
        Date()
    }

    @Synchronized
    fun calendarFromMillis(millis: Long): Calendar = getCalendar().apply {
        try {
            // If setting the time fails, the caller still receives the calendar, holding the
            // current time it started with.
            timeInMillis = millis
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage)
        }
    }

    // The value is taken as a number of seconds, fractions dropped
    @Synchronized
    fun calculateDelay(value: Double): Long = try {
        // toLong truncates toward zero: 2.9 gives 2 and so 2000 ms, -1.5 gives -1000, and NaN
        // gives 0.
        TimeUnit.SECONDS.toMillis(value.toLong())
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
        0
    }

    @Synchronized
    fun addSeconds(seconds: Long): Calendar = try {
        // Starts from the current time; the Long is narrowed to Int before Calendar.add, e.g. 30
        // yields a calendar 30 seconds from now.
        getCalendar().apply { add(Calendar.SECOND, seconds.toInt()) }
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage)
        getCalendar()
    }

    @Synchronized
    fun now() = System.currentTimeMillis()
    /**
     * Delegates to now(), so it also goes through the instance lock.
     */
    fun currentTimeMillis() = now()

    @Synchronized
    fun getCalendar(): Calendar = Calendar.getInstance()

    @Synchronized
    fun isSameDay(date: Date, date1: Date) = try {
        // Day, month and year are read in the default time zone, so two instants can count as the
        // same day on one device and not on another.
        val calendarDate = getCalendar().apply { time = date }
        val calendarAnotherDate = getCalendar().apply { time = date1 }
        (calendarDate.get(Calendar.DATE) == calendarAnotherDate.get(Calendar.DATE)
                && calendarDate.get(Calendar.YEAR) == calendarAnotherDate.get(Calendar.YEAR)
                && calendarDate.get(Calendar.MONTH) == calendarAnotherDate.get(Calendar.MONTH))
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
        false
    }

    @Synchronized
    fun alignDatesWithDelta(date1: Date, date2: Date): Pair<Date, Long> {
        return try {
            FadsLogger.e(LogMessages.PARSING_TIME_BEFORE_PARSING.text, date1.toString(), date2.toString())
            // delta is date1 minus date2 in ms; subtracting it moves date1 onto date2's instant,
            // mutating the passed Date. E.g. date1 at 10,500 and date2 at 10,000 give delta 500,
            // and date1 becomes 10,000. The pair holds the mutated date1 and the delta; on failure
            // the delta is 0.
            val time = date1.time
            val delta = time - date2.time
            date1.time = time - delta
            FadsLogger.e(LogMessages.PARSING_TIME_WITH_DELTA_DATE1_MINUS_DATE2.text, delta)
            FadsLogger.e(LogMessages.PARSING_TIME_AFTER_PARSING.text, date1.toString(), date2.toString())
            date1 to delta
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
            date1 to 0L
        }
    }

    @Synchronized
    fun subtractMillis(date1: Date, other: Long): Date {
        return try {
            // Mutates the caller's Date in place and returns that same object, so every holder of
            // the reference sees the shift.
            date1.time = date1.time - other
            date1
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
            date1
        }
    }

    @Synchronized
    fun safeCalendarFromMillis(timeMillis: Long): Calendar = try {
        // Unlike calendarFromMillis, a failure yields a brand-new calendar at the current time.
        getCalendar().apply { timeInMillis = timeMillis }
    } catch (e: Exception) {
        FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
        getCalendar()
    }

    @Synchronized
    fun formatDuration(millis: Long, decimalPlaces: Int = 2): Double =
        TimeScaler.scaleToSeconds(millis, decimalPlaces)

    /**
     * Both of these helpers rely on the default of two decimal places.
     */
    fun millisToSeconds(millis: Long): Double = formatDuration(millis)

    fun toSeconds(millis: Long): Double = formatDuration(millis)

    fun currentDate(): Calendar = getCalendar()

    /**
     * The JVM name keeps this member from clashing with the Double.roundDown extension below,
     * since both would otherwise compile to roundDown(double, int).
     */
    @JvmName("roundDownValue")
    fun roundDown(value: Double, decimalPlaces: Int): Double = value.roundDown(decimalPlaces)

    /**
     * Round-trips the date through the pattern so that fields the pattern omits are dropped: with
     * yyyy-MM-dd, 14:30 on some day comes back as local midnight of that day. It takes no lock
     * itself, but parseDate does.
     */
    fun formatDate(pattern: String, date: Date): Date {
        return try {
            FadsLogger.e(LogMessages.PARSING_DATE_OK.text, pattern, date)
            parseDate(pattern, SimpleDateFormat(pattern, locale).format(date))
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
            Date()
        }
    }

    /**
     * Fixed-locale counterparts callable without an instance; they report failure with an empty
     * string or null instead of the current time.
     */
    companion object EnglishDateFormatter {
        fun formatDate(pattern: String, date: Date): String {
            return try {
                SimpleDateFormat(pattern, Locale.ENGLISH).format(date.time)
            } catch (e: Exception) {
                FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
                ""
            }
        }

        fun parseDate(pattern: String, dateText: String): Date? {
            return try {
                SimpleDateFormat(pattern, Locale.ENGLISH).parse(dateText)
            } catch (e: Exception) {
                FadsLogger.e(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
                null
            }

        }
    }

    /**
     * As a member extension this is reachable only inside DateUtils or a scope with a DateUtils
     * receiver. BigDecimal.valueOf uses the double's shortest string form, and DOWN truncates
     * toward zero: with 2 places, 1.239 gives 1.23 and -1.239 gives -1.23. NaN or infinity throw
     * and yield 0.0.
     */
    @Synchronized
    fun Double.roundDown(decimalPlaces: Int): Double {
        return try {
            BigDecimal.valueOf(this).setScale(decimalPlaces, RoundingMode.DOWN).toDouble()
        } catch (e: Exception) {
            FadsLogger.e(
                LogMessages.FORMAT_VALUE_AFTER_DOT_DOUBLE_ERROR.text,
                e.localizedMessage.orEmpty()
            )
            return 0.0
        }
    }
}
