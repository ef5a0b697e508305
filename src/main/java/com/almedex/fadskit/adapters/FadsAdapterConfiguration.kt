package com.almedex.fadskit.adapters

import android.content.Context

// Configuration of a mediated ad network, created by class name and initialized with its mediation parameters.
interface FadsAdapterConfiguration {
    val networkSdkVersion: String
    /**
     * The context may be null, so implementations must accept a null context.
     */
    fun initializeNetwork(context: Context?, params: Map<String, String>, listener: AdapterStateListener)
    fun getBidding(context: Context?): String?
}
