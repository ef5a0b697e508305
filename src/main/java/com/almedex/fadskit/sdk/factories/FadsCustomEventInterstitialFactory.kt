package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial

class FadsCustomEventInterstitialFactory {
    companion object {
        /**
         * Builds the network interstitial named by className through its no-argument constructor.
         */
        @JvmStatic
        fun create(className: String): FadsCustomEventInterstitial =
            Reflection.instantiateClassWithEmptyConstructor(className, FadsCustomEventInterstitial::class.java)
    }
}
