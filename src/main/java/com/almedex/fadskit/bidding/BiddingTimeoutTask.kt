package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.util.TimerTask

/**
 * Runs on the Timer thread when the bidding wait runs out, calling the callback once.
 * The log line names the format: interstitial or rewarded.
 */
internal class BiddingTimeoutTask(
    private val callback: () -> Unit,
    private val interstitial: Boolean
) : TimerTask() {
    /**
     * Runs on the Timer thread, not the thread that scheduled it.
     */
    override fun run() {
        if (interstitial) logInterstitial() else logRewarded()
        callback.invoke()
    }

    private fun logInterstitial() {
        FadsLogger.error(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text, "interstitial")
    }

    private fun logRewarded() {
        FadsLogger.i(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text, "rewarded")
    }
}
