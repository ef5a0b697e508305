/*
 * Runs one-shot delayed callbacks, with each kind on its own java.util.Timer thread so a slow
 * callback of one kind does not hold up another. Four Timers are created with the object; the
 * closed-state one is created lazily on first use. Each start method schedules only when its task
 * field is null and ignores the call otherwise. Each cancel method clears that field so that a
 * later start can schedule again.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.NetworkAdapterConfiguration
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

internal class AdTimerImpl : AdTimer {

    @Volatile
    private var restartTask: TimerTask? = null

    @Volatile
    private var delayTask: TimerTask? = null

    @Volatile
    private var requestTask: TimerTask? = null

    @Volatile
    private var closedStateTask: TimerTask? = null

    private val showTimer = Timer()
    private val closedStateFlag = AtomicBoolean(false)
    private val lazyTimer = lazy { Timer() }

    private val sharedTimer: Timer
        get() = lazyTimer.value
    private val delayTimer = Timer()
    private val restartTimer = Timer()
    private val requestTimer = Timer()

    @Volatile
    private var showTask: TimerTask? = null

    /**
     * The task clears requestTask before notifying the listener, so a start made from the callback
     * or afterwards schedules again. If schedule throws, for example on a negative delay, the
     * field is cleared and the error is only logged, so the listener is never called.
     */
    override fun startRequestTimer(listener: AdapterStateListener, delayMillis: Long) {
        try {
            if (requestTask == null) {
                requestTask = object : TimerTask() {
                    override fun run() {
                        cancelRequestTimer()
                        listener.onAdapterInitialized(NetworkAdapterConfiguration::class.java, "")
                    }
                }
                requestTimer.schedule(requestTask, delayMillis)
            }
        } catch (error: Exception) {
            cancelRequestTimer()
            FadsLogger.log(LogMessages.TIMER_SDK_INIT_ERROR.text, error.localizedMessage)
        }
    }

    override fun cancelRequestTimer() {
        requestTask?.cancel()
        requestTask = null
    }

    /**
     * Cancels the delay-timer task, not the request timer. The key only chooses the log message,
     * so keys other than banner, rewarded or interstitial cancel silently.
     */
    override fun stopRequestTimeout(key: String, messages: LogMessages) {
        delayTask?.cancel()
        delayTask = null
        when (key) {
            "banner" -> FadsLogger.log(LogMessages.BANNER_STOP_TIMER_REQUEST_TIME_OUT.text, messages)
            "rewarded" -> FadsLogger.log(LogMessages.REWARDED_STOP_TIMER_REQUEST_TIME_OUT.text, messages)
            "interstitial" -> FadsLogger.log(LogMessages.INTERSTITIAL_STOP_TIMER_REQUEST_TIME_OUT.text, messages)
        }
    }
    /**
     * Checks restartTask, which is the guard startRestartTimer uses; the delay timer has its own
     * isDelayTaskIdle check.
     */
    override fun isDelayIdle() = restartTask==null

    private val isDelayTaskIdle: Boolean
        get() = delayTask == null

    /**
     * delayTask is cleared only by stopRequestTimeout, not when the task runs, so after one delay
     * fires, further calls are ignored until stopRequestTimeout. If scheduling throws, the
     * callback runs at once on the calling thread.
     */
    override fun startDelayTimer(model: LineItemNetworksModel?, callback: (LineItemNetworksModel?) -> Unit, delayMillis: Long, messages: LogMessages) {
        try {
            if (isDelayTaskIdle) {
                delayTask = object : TimerTask() {
                    override fun run() {
                        callback(model)
                        FadsLogger.log(messages.text, delayMillis)
                    }
                }
                delayTimer.schedule(delayTask, delayMillis)
            }
        } catch (error: Exception) {
            FadsLogger.log(LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_ERROR.text, error.localizedMessage)
            callback(model)
        }
    }

    override fun startRestartTimer(callback: () -> Unit, delayMillis: Long, typeOfMessage: LogMessages) {
        try {
            if (isDelayIdle()) {
                FadsLogger.log(LogMessages.START_TIMER_RESTART_DELAY_WATER_FLOW.text)
                restartTask = object : TimerTask() {
                    override fun run() {
                        // The callback runs only if restartTask is still set when the task fires,
                        // so a cancelDelayTimer that nulls the field as the task starts still
                        // suppresses it. The field stays set after firing until cancelDelayTimer
                        // is called.
                        restartTask?.let { callback() }
                    }
                }
                FadsLogger.log(typeOfMessage.text, delayMillis)
                restartTimer.schedule(restartTask, delayMillis)
            }
        } catch (error: Exception) {
            callback()
            FadsLogger.log(LogMessages.START_TIMER_RESTART_DELAY_WATER_FLOW_ERROR.text, error.localizedMessage)
        }
    }

    override fun cancelDelayTimer() {
        try {
            restartTask?.cancel()
            restartTask = null
        } catch (error: Exception) {
            FadsLogger.log(LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_ERROR.text, error.localizedMessage)
        }
    }


    override fun startShowTimer(callback: () -> Unit, delayMillis: Long) {
        // runCatching swallows any failure without logging or calling back. showTask stays set
        // after firing, so another show timer starts only after cancelShowTimer.
        runCatching {
            FadsLogger.log(LogMessages.PREPARE_TIMER_REQUEST_SHOW_ADVERTISING.text, showTask)
            if (isShowTimerIdle) {
                FadsLogger.log(LogMessages.START_TIMER_REQUEST_SHOW_ADVERTISING.text, delayMillis)
                showTask = object : TimerTask() {
                    override fun run() {
                        FadsLogger.log(LogMessages.STOPPED_TIMER_REQUEST_SHOW_ADVERTISING.text, delayMillis)
                        callback()
                    }
                }
                showTimer.schedule(showTask, delayMillis)
            }
        }
    }

    override val isShowTimerIdle: Boolean
        get() = showTask==null

    override fun cancelShowTimer() {
        showTask?.cancel()
        showTask = null
    }


    override val isClosedStateActive: Boolean
        get() = closedStateFlag.get()

    override fun resetClosedState() {
        runSafely {
            closedStateFlag.set(false)
            closedStateTask?.cancel()
            closedStateTask = null
        }
    }

    /**
     * The flag is set before scheduling, so repeated calls within the 3000 ms window are ignored.
     * When the task fires, it runs the callback and then resetClosedState, which clears the flag
     * so that the next call schedules again. An earlier resetClosedState cancels the pending
     * callback.
     */
    override fun startClosedStateTimer(callback: () -> Unit ) {
        runSafely {
            if (!closedStateFlag.get()) {
                closedStateFlag.set(true)
                closedStateTask = object : TimerTask() {
                    override fun run() {
                        callback()
                        resetClosedState()
                    }
                }
                FadsLogger.log(LogMessages.START_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text, 3000L)
                sharedTimer.schedule(closedStateTask, 3000L)
            }
        }
    }
}
