/*
 * Declares the status callbacks an ad receives, such as ready, shown, error, load started and
 * requested, along with boolean queries, the current LoadState and registration of a ReadyCallback
 * and a visibility lambda.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.banner.util.ReadyCallback

interface AdStatusListener {

    fun setAdListener(listener: ReadyCallback)
    fun setVisibilityListener(listener: (Boolean) -> Unit)
    fun onThrow()
    fun onError()
    fun onSuperCalled()
    fun onTry()
    fun onReady()
    fun onShown()
    fun onClassLoaded()

    fun onLoadStarted()
    fun onRequested()
    fun setShowing(value: Boolean)

    fun isFailed(): Boolean
    fun isReadyFlag(): Boolean
    fun isPaused(): Boolean
    fun isTimeout(): Boolean
    fun isFinal(): Boolean
    fun isConstant(): Boolean
    fun getLoadState(): LoadState

}
