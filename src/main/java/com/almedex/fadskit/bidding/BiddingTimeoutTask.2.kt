package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.util.TimerTask

internal class BiddingTimeoutTask(
    private val callback: () -> Unit
) : TimerTask() {
    /**
     * Runs on the Timer thread, not the thread that scheduled it.
     */
    override fun run() {
        FadsLogger.i(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text, "rewarded")
        callback.invoke()
    }
}
