/*
 * Declares a per-format adapter cache keyed by line item. Banner, interstitial and rewarded
 * adapters each have a put, a remove and an invalidate call, plus a ConcurrentHashMap property
 * that exposes the stored map. The two extension functions simply return the banner and
 * interstitial map properties.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

internal interface BiddingCacheStore {
    val bannerAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter>
    fun putBannerAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    )

    fun removeBannerAdapter(key: LineItemNetworksModel)
    fun invalidateBannerAdapters()
    fun putInterstitialAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    )

    fun removeInterstitialAdapter(key: LineItemNetworksModel)
    val interstitialAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter>
    fun invalidateInterstitialAdapters()
    fun putRewardedAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    )

    fun removeRewardedAdapter(key: LineItemNetworksModel)
    val rewardedAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter>
    fun invalidateRewardedAdapters()
}

/**
 * Returns the map itself, so writes through it change the store without going through the put or
 * remove calls.
 */
internal fun BiddingCacheStore.getBannerAdapters() = bannerAdapters
internal fun BiddingCacheStore.getInterstitialAdapters() = interstitialAdapters
