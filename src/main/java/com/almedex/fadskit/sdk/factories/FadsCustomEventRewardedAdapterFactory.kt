/*
 * Makes rewarded custom events in two ways. One loads a class by name and calls its no-argument
 * constructor through reflection; the other builds a FadsCustomEventRewardedAdapter directly from
 * a class name and extras.
 */
package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAd
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.factories.Reflection.instantiateClassWithEmptyConstructor
import java.lang.reflect.InvocationTargetException

internal class FadsCustomEventRewardedAdapterFactory {

    companion object {
        /**
         * Declares the checked reflection exceptions so that Java callers must catch them when
         * using this overload.
         */
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        /**
         * The named class is instantiated and returned typed as FadsCustomEventRewardedAd, so it
         * must be a subtype with an empty constructor.
         */
        fun create(customEventClassName: String): FadsCustomEventRewardedAd {
            val customEvent: FadsCustomEventRewardedAd =
                instantiateClassWithEmptyConstructor(
                    customEventClassName,
                    FadsCustomEventRewardedAd::class.java
                )
            return customEvent
        }

        fun create(
            className: String,
            localExtras: Map<String, Any>,
            serverExtras: Map<String, String>
        ): FadsCustomEventRewardedAdapter {
            return FadsCustomEventRewardedAdapter(className, localExtras, serverExtras)
        }
    }

}
