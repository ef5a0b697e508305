/*
 * Banner listener that extends FadsCustomEventBanner.BannerListener2 and also receives an
 * AdStateStore through setServiceLocator.
 */
package com.almedex.fadskit.sdk.factories

import com.almedex.fadskit.banner.util.AdStateStore
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner

interface FadsInternalCustomEventBannerListener: FadsCustomEventBanner.BannerListener2 {

    fun setServiceLocator(adsStateStore: AdStateStore)
}
