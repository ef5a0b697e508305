/*
 * Declares the contract an ad object offers for tracking its load: loaded, showing and paused
 * flags, a LoadState, clearing of that state, listener and callback registration, the line item in
 * use, the banner size, a close hook, and delay, timeout and start times in milliseconds.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.banner.util.BannerStateListener
import com.almedex.fadskit.banner.util.BooleanCallback
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface AdLoadCallbacks {

    fun setLoaded(value: Boolean)
    fun isLoaded(): Boolean
    /**
     * Milliseconds, like getTimeoutMillis and startTimeMillis.
     */
    fun getDelayMillis(): Long
    fun clearAdState()
    fun setShowing(value: Boolean)
    fun setPaused(value: Boolean)
    val isReady: Boolean
    fun isActive(): Boolean
    fun getLoadState(): LoadState
    fun setLoadListener(listener: BannerStateListener)
    fun setAdCallback(callback: BooleanCallback)
    fun notifyError(listener: BannerStateListener)

    fun setLineItem(lineItem: LineItemNetworksModel?)
    fun getLineItem(index: Int): LineItemNetworksModel?

    fun setVisibilityListener(listener: (Boolean) -> Unit)
    fun getTimeoutMillis(): Long
    fun setBannerSize(size: FadsBannerSize)
    fun onClosed()

    val startTimeMillis: Long

}
