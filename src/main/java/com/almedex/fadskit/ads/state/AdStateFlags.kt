/*
 * Defines independent ready, shown and error flags, each with mark, read and clear.
 */
package com.almedex.fadskit.ads.state

internal interface AdStateFlags {

    fun markReady()
    val isReady: Boolean
    fun clearReady()
    fun markShown()
    val isShown: Boolean
    fun clearShown()

    fun markError()
    val isError: Boolean
    fun clearError()

}
