package com.almedex.fadskit.ads.state

import com.almedex.fadskit.banner.util.BooleanListener

/**
 * State queries and transition hooks for one ad; controllerState is the current LoadState.
 */
interface AdStateController {
    val isReadyState: Boolean
    val isFailed: Boolean
    val isGotoState: Boolean
    fun onNewState()
    fun onTryState()
    fun onThisState()
    fun onSuperState()
    fun onThrowState()
    fun onFinal()
    fun setVisibilityCallback(callback: (Boolean) -> Unit)
    fun onStateCase()
    fun onClassLoaded()
    fun onStateIf()
    val isPausedState: Boolean
    /**
     * Pairs with isPausedState.
     */
    fun setPausedState(value: Boolean)
    val isConstant: Boolean
    val controllerState: LoadState
    val isPausedFlag: Boolean

    fun setStateListener(listener: BooleanListener)
}
