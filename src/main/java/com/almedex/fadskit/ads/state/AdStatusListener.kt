package com.almedex.fadskit.ads.state

import com.almedex.fadskit.banner.util.ReadyCallback

/**
 * Lifecycle hooks plus read-only flags describing one ad's load.
 */
interface AdStatusListener {

    fun setAdListener(listener: ReadyCallback)
    fun setVisibilityListener(listener: (Boolean) -> Unit)
    fun onThrow()
    fun onError()
    fun onSuperCalled()
    fun onTry()
    fun onReady()
    fun onThisState()
    fun onFinal()

    fun onLoadStarted()
    fun onRequested()
    fun setShowing(value: Boolean)

    val isFailed: Boolean
    val isReadyFlag: Boolean
    val isPaused: Boolean
    val isTimeout: Boolean
    val isFinal: Boolean
    val isConstant: Boolean
    /**
     * Current stage of the load.
     */
    val loadState: LoadState

}
