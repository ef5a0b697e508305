/*
 * Builds a FadsCustomEventBannerAdapter from a custom event class name plus local and server
 * extras, passing all three to its constructor unchanged.
 */
package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter

class FadsCustomEventBannerAdapterFactory {
    companion object {
        fun create(
            className: String,
            localExtras: Map<String, Any>,
            serverExtras: Map<String, String>
        ): FadsCustomEventBannerAdapter {
            return FadsCustomEventBannerAdapter(className, localExtras, serverExtras)
        }
    }
}
