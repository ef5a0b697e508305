package com.almedex.fadskit.adapters

import android.content.Context

// Configuration of a mediated ad network, created by class name and initialized with its mediation parameters.
interface NetworkAdapterConfiguration {
    val networkSdkVersion: String
    /**
     * The params may be null, so implementations must accept missing params.
     */
    fun initializeNetwork(context: Context, params: Map<String, String>?, listener: AdapterStateListener)
    fun getBidding(context: Context): String?
}

typealias FadsAdapterConfiguration = NetworkAdapterConfiguration
