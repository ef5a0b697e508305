/*
 * Holds the analytics log texts as an enum, and each entry carries one text. That text is either a
 * format template with %s placeholders or a plain prefix.
 */
package com.almedex.fadskit.analytics

internal enum class AnalyticsLogMessage (val text: String) {
    ANALYTICS_UPDATED_RECORD_IN_DB("ANALYTICS_UPDATED_RECORD_IN_DB %s %s \n"),
    ANALYTICS_UPDATED_STATUS_FOR_BLOCKED("ANALYTICS_UPDATED_STATUS_FOR_BLOCKED size of models: %s\n"),
    ANALYTICS_SAVE_RECORD_IN_DB_ERROR("ANALYTICS_SAVE_RECORD_IN_DB_ERROR %s"),
    ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS("ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS_FOR_SENT %s\n"),
    ANALYTICS_INSERT_RECORD_IN_DB("ANALYTICS_INSERT_RECORD_IN_DB %s"),
    ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB("ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB statMinLimitCount: statLimitCount: %s size: %s \n"),
    /**
     * Expects seven values, one for each %s, in positional order.
     */
    ANALYTICS_UPDATE_FIELDS_DB("ANALYTICS update Fields Sum And Count %s %s %s %s oid: %s %s %s \n"),
    /**
     * This entry and those at 46 and 47 have no placeholder, so any value must be appended to the
     * text rather than formatted into it.
     */
    ANALYTICS_FIELDS_SUM( "sum: "),
    ANALYTICS_FIELDS_SUM_RESULT("ANALYTICS_FIELDS_SUM_RESULT type: %s, sum_result: %s, model: %s \n"),
    ANALYTICS_FIELDS_EVENT_TYPE("ANALYTICS event type: "),
    ANALYTICS_IS_NEED_SENT( "ANALYTICS Is need sent to a server "),
    ANALYTICS_DATE_TO_SAVE_DB( "ANALYTICS_DATE_TO_SAVE_DB %s"),
    /**
     * Several templates, such as this one, end in a newline and others do not; the newline is part
     * of the logged text.
     */
    ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS("ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS status 2: %s \n"),
    ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT("ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT status 2: %s \n"),
    ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS("ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS size: %s \n"),
    ANALYTICS_TIME_WITH_DELTA("ANALYTICS_TIME_WITH_DELTA date: %s \n"),
    ANALYTICS_TIME_FROM_SERVER("ANALYTICS_TIME_FROM_SERVER date: %s"),
    ANALYTICS_TIME_WITH_DELTA_IN_SECONDS("ANALYTICS_TIME_WITH_DELTA_IN_SECONDS seconds: %s \n"),
    /**
     * The waterfall timing entries from here to 59 each take a single seconds value.
     */
    ANALYTICS_TIME_WF_FAILED("ANALYTICS_TIME_WF_FAILED seconds: %s"),
    ANALYTICS_TIME_WF_CACHED("ANALYTICS_TIME_WF_CACHED seconds: %s"),
    ANALYTICS_TIME_WF_START("ANALYTICS_TIME_WF_START seconds: %s"),
    ANALYTICS_TIME_WF_FAILED_MINUS_START("ANALYTICS_TIME_WF_FAILED_MINUS_START seconds: %s \n"),
    ANALYTICS_TIME_WF_CACHED_MINUS_START("ANALYTICS_TIME_WF_CACHED_MINUS_START seconds: %s \n")
}
