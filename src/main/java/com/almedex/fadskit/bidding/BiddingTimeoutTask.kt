package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.util.TimerTask

/**
 * Runs on the Timer thread when the bidding wait runs out, calling the callback once.
 */
internal class BiddingTimeoutTask(private val callback: () -> Unit) : TimerTask() {
    override fun run() {
        FadsLogger.error(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text, "interstitial")
        callback.invoke()
    }
}
