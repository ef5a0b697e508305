/*
 * Besides the argument-free transition hooks, it offers boolean queries with two separate paused
 * reads, isPausedState and isPausedFlag, a setter for the paused state, and registration of a
 * BooleanListener and a visibility lambda.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.banner.util.BooleanListener

/**
 * State queries and transition hooks for one ad; getControllerState is the current LoadState.
 */
interface AdStateController {
    fun isReadyState(): Boolean
    fun isClassLoaded(): Boolean
    fun isGotoState(): Boolean
    fun onNewState()
    fun onTryState()
    fun onThisState()
    fun onSuperState()
    fun onThrowState()
    fun onFinal()
    fun setVisibilityCallback(callback: (Boolean) -> Unit)
    fun onStateCase()
    fun onFailed()
    fun onStateIf()
    fun isPausedState(): Boolean
    fun setPausedState(value: Boolean)
    fun isConstant(): Boolean
    fun getControllerState(): LoadState
    fun isPausedFlag(): Boolean

    fun setStateListener(listener: BooleanListener)
}
