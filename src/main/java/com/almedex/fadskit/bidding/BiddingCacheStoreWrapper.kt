/*
 * Forwards every BiddingCacheStore call to a single BiddingKitCache, so the store and the cache
 * share the same three maps. Banner and interstitial put and remove calls run inside runCatching,
 * which swallows any exception the cache throws. Rewarded put and remove, and all three invalidate
 * calls, are forwarded without that wrapper, so their exceptions reach the caller.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

internal class BiddingCacheStoreWrapper(
    private val biddingKitCache: BiddingKitCache
) : BiddingCacheStore {

    override fun putBannerAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    ) {
        // The Result of runCatching is discarded, so the caller is never told that a put failed.
        runCatching {
            biddingKitCache.putBannerAdapter(modelLineItem, adapter)
        }
    }

    override fun removeBannerAdapter(key: LineItemNetworksModel) {
        runCatching {
            biddingKitCache.removeBannerAdapter(key)
        }
    }

    override fun invalidateBannerAdapters() {
        biddingKitCache.invalidateBannerAdapters()
    }

    override fun putInterstitialAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
        runCatching {
            biddingKitCache.putInterstitialAdapter(modelLineItem, adapter)
        }
    }

    override fun removeInterstitialAdapter(key: LineItemNetworksModel) {
        runCatching {
            biddingKitCache.removeInterstitialAdapter(key)
        }
    }

    override fun putRewardedAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        // Unlike the banner and interstitial puts, this call has no runCatching, so a throw here
        // propagates.
        biddingKitCache.putRewardedAdapter(modelLineItem, adapter)
    }

    override fun removeRewardedAdapter(key: LineItemNetworksModel) {
        biddingKitCache.removeRewardedAdapter(key)
    }

    override fun invalidateRewardedAdapters() {
        biddingKitCache.invalidateRewardedAdapters()
    }

    override fun invalidateInterstitialAdapters() {
        biddingKitCache.invalidateInterstitialAdapters()
    }

    /**
     * Each getter reads the cache's map on every access rather than copying it, so callers see,
     * and can mutate, live state.
     */
    override val bannerAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter>
        get() = biddingKitCache.bannerAdapters
    override val rewardedAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter>
        get() = biddingKitCache.rewardedAdapters
    override val interstitialAdapters: ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter>
        get() = biddingKitCache.interstitialAdapters
}
