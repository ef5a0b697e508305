package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner

class FadsCustomEventBannerFactory {
    companion object {
        /**
         * Builds the network banner named by className through its no-argument constructor.
         */
        @JvmStatic
        fun create(className: String): FadsCustomEventBanner =
            Reflection.instantiateClassWithEmptyConstructor(className, FadsCustomEventBanner::class.java)
    }
}
