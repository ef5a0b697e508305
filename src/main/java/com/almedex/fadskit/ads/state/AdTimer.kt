/*
 * Declares the one-shot timers an ad uses: a request timer that reports to an
 * AdapterStateListener, a delay timer that passes a line item to its callback, and restart, show
 * and closed-state timers. Each has a start method and a cancel or reset method, and most also
 * have an idle or active query.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface AdTimer {


    fun startRequestTimer(listener: AdapterStateListener, delayMillis: Long)
    fun cancelRequestTimer()

    fun stopRequestTimeout(key: String, messages: LogMessages)
    fun startDelayTimer(model: LineItemNetworksModel?, callback: (LineItemNetworksModel?) -> Unit, delayMillis: Long, messages: LogMessages)
    fun isDelayIdle(): Boolean
    fun startRestartTimer(callback: () -> Unit, delayMillis: Long, typeOfMessage: LogMessages)
    fun cancelDelayTimer()

    fun startShowTimer(callback: () -> Unit, delayMillis: Long)
    val isShowTimerIdle: Boolean
    fun cancelShowTimer()

    fun startClosedStateTimer(callback: () -> Unit)
    val isClosedStateActive: Boolean
    fun resetClosedState()
}
