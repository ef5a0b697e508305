/*
 * Callback that receives the initialized adapter configurations keyed by name.
 */
package com.almedex.fadskit.adapters

fun interface AdaptersReadyCallback {
    fun onAdaptersReady(adapters: Map<String, FadsAdapterConfiguration>)
}
