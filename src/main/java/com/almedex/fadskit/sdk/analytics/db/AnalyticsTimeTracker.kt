/*
 * Computes durations in seconds for analytics events from stored millisecond timestamps, through
 * calculateRevenue. Per-line-item events take start and end times from the line item's atomic
 * counters. Whole-waterfall success and failure read per-format times from AnalyticsStore, keyed
 * by the strings interstitial, rewarded and banner. Unset counters fall back to the current time,
 * and DateUtils.millisToSeconds converts each result.
 */
package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.analytics.AnalyticsLogMessage
import com.almedex.fadskit.analytics.AnalyticsStore
import com.almedex.fadskit.analytics.RevenueCalculator
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

internal class AnalyticsTimeTracker(
    private val dateTimeManager: DateUtils,
    private val analyticsRepository: AnalyticsStore
) : RevenueCalculator {

    /**
     * Unknown formats start at the current time, so a success duration for them is the gap between
     * two now() calls, close to zero.
     */
    private fun getStartTime(waterfall: String) = when (waterfall) {
        "interstitial" -> analyticsRepository.getInterstitialTime()
        "rewarded" -> analyticsRepository.getRewardedTime()
        "banner" -> analyticsRepository.getBannerTime()
        else -> dateTimeManager.now()
    }

    private fun getCachedTime(waterfall: String) = when (waterfall) {
        "interstitial" -> analyticsRepository.getInterstitialTimeoutMs()
        "rewarded" -> analyticsRepository.getRewardedTimeoutMs()
        "banner" -> analyticsRepository.getBannerTimeoutMs()
        else -> dateTimeManager.now()
    }

    /**
     * Unlike the other two lookups, this one yields 0 rather than now() for unknown formats.
     */
    private fun getFailedTime(waterfall: String): Long = when (waterfall) {
        "interstitial" -> analyticsRepository.getRequestTime()
        "rewarded" -> analyticsRepository.getElapsedTime()
        "banner" -> analyticsRepository.getLastFetchTime()
        else -> 0
    }

    /**
     * Synchronized, so concurrent calls on one instance run one at a time.
     */
    @Synchronized
    override fun calculateRevenue(
        waterfall: String,
        type: String,
        lineItem: LineItemNetworksModel?
    ): Double {
        return when {
            // A line item takes precedence, so waterfall_* types that come with a line item go
            // through getEventDuration and yield 0.0.
            lineItem != null -> {
                getEventDuration(type, lineItem)
            }
            // trackFailedWaterfall returns the failure duration in milliseconds, and it is
            // converted to seconds here.
            type == "waterfall_failed" -> {
                dateTimeManager.millisToSeconds(trackFailedWaterfall(waterfall))
            }
            type == "waterfall_success" -> {
                val cachedTime = getCachedTime(waterfall)
                val startTime = getStartTime(waterfall)
                FadsLogger.log(
                    AnalyticsLogMessage.ANALYTICS_TIME_WF_CACHED.text,
                    cachedTime
                )
                FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_WF_START.text, startTime)
                // For example, a start of 1000 and a cached time of 3500 pass 2500 ms to
                // millisToSeconds.
                dateTimeManager.millisToSeconds(cachedTime - startTime)
            }
            else -> 0.0
        }
    }

    /**
     * request_* types measure from the line item's request start and bid_* types from its bid
     * start. An unset end counter reads as now, which gives the time elapsed so far.
     */
    private fun getEventDuration(type: String, lineItem: LineItemNetworksModel) = when (type) {
        "request_cache" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestLineItemInMillis.getTimeOrNow()
        )
        "request_fail" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestFailInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestLineItemInMillis.getTimeOrNow()
        )
        "request_timeout" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestTimeOutInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestLineItemInMillis.getTimeOrNow()
        )
        "bid_cache" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestBidInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestBidInMillis.getTimeOrNow()
        )
        "bid_fail" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestBidFailInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestBidInMillis.getTimeOrNow()
        )
        "bid_timeout" -> dateTimeManager.millisToSeconds(
            lineItem.analytics.cachedTimeRequestBidTimeOutInMillis.getTimeOrNow() -
                lineItem.analytics.startTimeRequestBidInMillis.getTimeOrNow()
        )
        "impression", "click" -> 0.0
        else -> 0.0
    }

    /**
     * Returns failedTime minus startTime in milliseconds and logs both inputs and the difference.
     */
    private fun trackFailedWaterfall(waterfall: String): Long {
        val failedTime = getFailedTime(waterfall)
        val startTime = getStartTime(waterfall)
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_WF_START.text, startTime)
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_WF_FAILED.text, failedTime)
        return (failedTime - startTime)
            .apply {
                FadsLogger.log(
                    AnalyticsLogMessage.ANALYTICS_TIME_WF_FAILED_MINUS_START.text,
                    this
                )
            }
    }
}
