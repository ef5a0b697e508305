/*
 * Builds a FadsCustomEventInterstitialAdapter from a custom event class name and its extras.
 */
package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter

class FadsCustomEventInterstitialAdapterFactory {
    companion object {
        /**
         * Takes serverExtras before localExtras, unlike the banner factory, and passes them to the
         * constructor in local-then-server order.
         */
        fun create(
            className: String,
            serverExtras: Map<String, String>,
            localExtras: Map<String, Any>
        ): FadsCustomEventInterstitialAdapter {
            return FadsCustomEventInterstitialAdapter(className, localExtras, serverExtras)
        }

    }
}
