package com.almedex.fadskit.config.state

import com.almedex.fadskit.banner.util.AdStateStore
import com.almedex.fadskit.banner.util.BannerStateListener
import com.almedex.fadskit.banner.util.BooleanCallback
import com.almedex.fadskit.banner.util.BooleanListener
import com.almedex.fadskit.banner.util.InterstitialStateListener
import com.almedex.fadskit.banner.util.ReadyCallback
import com.almedex.fadskit.banner.util.RewardedStateListener
import com.almedex.fadskit.banner.util.VisibilityCallback
import com.almedex.fadskit.device.ActivityHolder
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.ConfigModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import java.util.concurrent.LinkedBlockingDeque

/**
 * One contract covers state, queues, callbacks and config access for banner, interstitial and
 * rewarded ads.
 */
interface AdsStateContract {
    fun clearBanner()
    fun resetInterstitialState()
    fun resetRewardedState()
    fun resetAll()

    /**
     * The model to remove is passed by the caller, not chosen by position.
     */
    fun removeBannerLineItem(models: LineItemNetworksModel)
    fun removeAdUnit(adUnitId: String)

    fun isInterstitialReady(): Boolean
    fun isBannerReady(): Boolean
    fun isRewardedReady(): Boolean
    fun isNetworkInitialized(networkName: String): Boolean

    fun loadBannerNetwork(mediationName: String)

    fun trackInterstitialEvent(interstitialStateListener: BannerStateListener)
    fun trackBannerEvent(bannerVisibilityListener: BooleanCallback)
    fun setVisibilityCallback(callback: VisibilityCallback)

    fun getBannerStatus(): DateUtils
    fun getBannerUnitId() : String
    fun getAdvertisingId(): String

    fun getBannerConfig(): AdStateStore
    fun getLineItems(): List<LineItemNetworksModel>

    fun getBannerState(): LoadingState
    fun getInterstitialState() : InterstitialLoadingState
    fun getRewardedState(): RewardedLoadingState

    fun setBannerState(loadingState: LoadingState)
    fun setInterstitialState(loadingState: InterstitialLoadingState)
    fun setRewardedState(loadingState: RewardedLoadingState)

    /**
     * Unlike the ByName and ByKey lookups below, this one must return a value for any name.
     */
    fun findNetworkData(networkName: String): NetworksDataNames
    fun findNetworkDataByName(key: String): NetworksDataNames?
    fun findNetworkDataByKey(networkKey: String): NetworksDataNames?

    fun reportBannerError(message: String)

    fun getConfigModel(): ActivityHolder
    fun getConfig(): ConfigModel

    fun putPlacementValue(namePlacement: String, value: Int)
    /**
     * Takes a mutable map, so the implementation may keep or change the caller's instance.
     */
    fun putExtras(extras: MutableMap<String, String>)
    fun setUnitId(id: String)
    fun setAutoReload(autoReload: Boolean)
    fun onReady(callback: ReadyCallback)
    fun onShown(callback: InterstitialStateListener)
    fun onError(callback: BooleanListener)
    fun onLoaded(callback: RewardedStateListener)

    fun putStringValue(key: String, value: String)
    fun putBooleanValue(key: String, value: Boolean)

    fun setRewardedEnabled(isEnabled: Boolean)
    fun setBannerCallback(callback: ReadyCallback)
    fun setLoadCallback(callback: RewardedStateListener)
    fun setShowCallback(callback: InterstitialStateListener)
    fun setErrorCallback(callback: BooleanListener)
    fun setInterstitialCallback(callback: BannerStateListener)

    fun getBannerModel(): BannerModel
    fun getInterstitial(): InterstitialModel
    fun getRewarded(): RewardedModel

    fun getSettings(): FadsSettings
    fun getCurrentNetwork(): String
    fun setCurrentNetwork(name: String)
    /**
     * Takes the same mediation name format as loadBannerNetwork.
     */
    fun getNetworkIndex(mediationName: String): Int

    fun setAdUnitId(adUnitId: String)
    fun setInterstitialUnitId(adUnitId: String)
    fun setInterstitialAutoReload(autoReload: Boolean)
    fun setRewardedUnitId(adUnitId: String)
    fun setRewardedAutoReload(autoReload: Boolean)
    fun setTestMode(isTestMode: Boolean)

    fun addCachedLineItem(bannerCachedLineItemNetworks: LineItemNetworksModel)

    fun addBannerLineItem(lineItem: LineItemNetworksModel)
    fun addInterstitialLineItem(lineItem: LineItemNetworksModel)
    fun addRewardedLineItem(lineItem: LineItemNetworksModel)
    /**
     * These are separate entry points from addInterstitialLineItem and addRewardedLineItem above,
     * and both forms must be implemented.
     */
    fun addInterstitialQueueItem(lineItem: LineItemNetworksModel)
    fun addRewardedQueueItem(lineItem: LineItemNetworksModel)

    /**
     * Return types are mutable deques, so callers can add or remove queue items directly.
     */
    fun getBannerQueue() : LinkedBlockingDeque<LineItemNetworksModel>
    fun getInterstitialQueue() : LinkedBlockingDeque<LineItemNetworksModel>
    fun getRewardedQueue() : LinkedBlockingDeque<LineItemNetworksModel>

    /**
     * Non-null return types mean an implementation must return a model even when no line item has
     * been chosen.
     */
    fun getBannerLineItem() : LineItemNetworksModel
    fun getInterstitialLineItem() : LineItemNetworksModel
    fun getRewardedLineItem() : LineItemNetworksModel

    fun getListener(): FAdsKitListener

    /**
     * adParams values may be null, while localExtras holds only non-null strings.
     */
    fun createBannerAdapter(
        networkName: String,
        adParams: Map<String, Any?>,
        localExtras: Map<String, String>
    ): FadsCustomEventBannerAdapter
}
