/*
 * Holds live adapters for each ad format in three concurrent maps keyed by line item. A line item
 * therefore has at most one adapter per format, and a second put for the same key replaces the
 * first. Put and remove are plain map writes. Invalidation first calls onInvalidate on every
 * adapter of that format and then clears its map.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

internal class BiddingKitCache {

    /**
     * These maps are public and mutable; BiddingCacheStoreWrapper hands these same instances to
     * its callers.
     */
    val bannerAdapters = ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter>()
    val interstitialAdapters =
        ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter>()
    val rewardedAdapters =
        ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter>()

    fun putInterstitialAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
        interstitialAdapters[modelLineItem] = adapter
    }

    fun putRewardedAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        rewardedAdapters[modelLineItem] = adapter
    }

    fun putBannerAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    ) {
        bannerAdapters[modelLineItem] = adapter
    }

    /**
     * Removing an adapter does not call onInvalidate, so the removed adapter is left as it is.
     */
    fun removeInterstitialAdapter(key: LineItemNetworksModel) {
        interstitialAdapters.remove(key)
    }

    fun removeRewardedAdapter(key: LineItemNetworksModel) {
        rewardedAdapters.remove(key)
    }

    fun removeBannerAdapter(key: LineItemNetworksModel) {
        bannerAdapters.remove(key)
    }

    fun invalidateBannerAdapters() {
        // The callbacks run before clear so each cached adapter is told before it is dropped.
        // ConcurrentHashMap iteration is weakly consistent, so an adapter put by another thread
        // during the loop may be cleared without getting the callback.
        JsonUtils.runSafely {
            bannerAdapters.forEach { it.value.onInvalidate() }
        }
        bannerAdapters.clear()
    }

    fun invalidateRewardedAdapters() {
        JsonUtils.runSafely {
            rewardedAdapters.forEach { it.value.onInvalidate() }
        }
        rewardedAdapters.clear()
    }

    fun invalidateInterstitialAdapters() {
        JsonUtils.runSafely {
            interstitialAdapters.forEach { it.value.onInvalidate() }
        }
        interstitialAdapters.clear()
    }
}
