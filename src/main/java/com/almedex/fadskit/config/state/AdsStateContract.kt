/*
 * Declares the state access that the SDK's internal code uses. It covers banner, interstitial and
 * rewarded loading states, unit ids, current line items and the three line item queues. It also
 * covers callback registration, network data lookup and banner adapter creation. Implementers
 * supply the abstract members. The default members at the end only forward to hasNetwork,
 * isLogEnabled, getInterstitialUnitId, getNetworkIndex, findNetworkData, the three clear and reset
 * calls and two interstitial callback methods, so those implementations back every alias.
 */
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

internal interface AdsStateContract {
    /**
     * These three bump the stored banner, interstitial and rewarded user request ids by one.
     */
    fun clearBanner()
    fun resetInterstitialState()
    fun clearRewarded()

    /**
     * Appends to the rewarded queue.
     */
    fun addRewardedLineItem(models: LineItemNetworksModel)

    fun isInterstitialReady(): Boolean
    fun isLogEnabled(): Boolean
    fun isRewardedReady(): Boolean
    fun hasNetwork(key: String): Boolean

    fun loadBannerNetwork(adUnitId: String?)

    fun trackInterstitialEvent(listener: BannerStateListener)
    fun trackBannerEvent(listener: BooleanCallback)
    fun streamBannerEnableState(listener: BooleanCallback)
    fun onAdsResult(listener: VisibilityCallback)

    fun getBannerStatus(): DateUtils
    fun getBannerUnitId() : String

    fun getBannerConfig(): AdStateStore
    fun getNetworkLineItems(): List<LineItemNetworksModel>

    /**
     * Each ad format has its own state type: LoadingState for banner, InterstitialLoadingState and
     * RewardedLoadingState for the others, each paired with a setter below.
     */
    fun getBannerState(): LoadingState
    fun getInterstitialState() : InterstitialLoadingState
    fun getRewardedState(): RewardedLoadingState

    fun setBannerState(state: LoadingState)
    fun setInterstitialState(state: InterstitialLoadingState)
    fun setRewardedState(state: RewardedLoadingState)

    /**
     * findNetworkData, findNetworkDataByKey and resolveNetworkData give the same result.
     */
    fun findNetworkData(className: String): NetworksDataNames?
    fun findNetworkDataByKey(className: String): NetworksDataNames?
    fun resolveNetworkData(className: String): NetworksDataNames?

    fun reportBannerError(appId: String?)

    fun getConfigModel(): ActivityHolder
    fun getConfig(): ConfigModel

    fun putExtras(params: Map<String, String>)
    fun storeValue(key: String, value: Int)
    fun setAutoReload(enabled: Boolean)
    fun setBannerAutoReload(enabled: Boolean)
    fun onLoadResult(listener: ReadyCallback)
    fun onShowResult(listener: InterstitialStateListener)
    fun onErrorResult(listener: BooleanListener)
    fun onCallbackResult(listener: RewardedStateListener)

    fun putStringValue(key: String, value: String)
    fun putBooleanValue(key: String, value: Boolean)

    fun setRewardedEnabled(enabled: Boolean)
    fun setBannerCallback(listener: ReadyCallback)
    fun setLoadCallback(listener: RewardedStateListener)
    fun setShowCallback(listener: InterstitialStateListener)
    fun setErrorCallback(listener: BooleanListener)
    fun setInterstitialCallback(listener: BannerStateListener)

    /**
     * The three models are nullable, so callers must handle null before a model exists.
     */
    fun getBannerModel(): BannerModel?
    fun getInterstitial(): InterstitialModel?
    fun getRewarded(): RewardedModel?

    fun getSettings(): FadsSettings?
    fun getCurrentNetwork(): String?
    fun setCurrentNetwork(placement: String?)
    fun setNetworkName(placement: String?)
    /**
     * Also reached through getUserRequestId.
     */
    fun getNetworkIndex(key: String): Int

    fun setAdUnitId(placement: String?)
    fun setBannerUnitId(pendingId: String?)
    fun setInterstitialUnitId(unitId: String?)
    fun getInterstitialUnitId(): String?
    fun setRewardedUnitId(userId: String?)
    fun setRewardedAutoReload(enabled: Boolean)
    fun setTestMode(enabled: Boolean)

    fun clearInterstitial()
    fun addBannerCachedLineItem(lineItemNetworksModel: LineItemNetworksModel)

    /**
     * Queue appends for banner and interstitial; the rewarded one is addRewardedLineItem.
     */
    fun addBannerLineItem(models: LineItemNetworksModel)
    fun addInterstitialLineItem(models: LineItemNetworksModel)

    /**
     * The declared type is LinkedBlockingDeque, so callers get its thread-safe deque operations
     * such as poll and take.
     */
    fun getBannerQueue() : LinkedBlockingDeque<LineItemNetworksModel>
    fun getInterstitialQueue() : LinkedBlockingDeque<LineItemNetworksModel>
    fun getRewardedQueue() : LinkedBlockingDeque<LineItemNetworksModel>

    /**
     * The current line item of banner, interstitial and rewarded: set with
     * setCurrentBannerLineItem, setCurrentInterstitialLineItem and setCurrentRewardedLineItem; null
     * until one is chosen.
     */
    fun getCurrentBannerLineItem() : LineItemNetworksModel?
    fun getCurrentInterstitialLineItem() : LineItemNetworksModel?
    fun getCurrentRewardedLineItem(): LineItemNetworksModel?
    fun setCurrentBannerLineItem(model: LineItemNetworksModel?)
    fun setCurrentInterstitialLineItem(model: LineItemNetworksModel?)
    fun setCurrentRewardedLineItem(model: LineItemNetworksModel?)

    fun getListener(): FAdsKitListener?

    fun createBannerAdapter(
        className: String,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ): FadsCustomEventBannerAdapter

    // Names the callers use
    fun getBoolean(key: String): Boolean = hasNetwork(key)
    /**
     * getBoolean, isFlagEnabled and hasGdprConsent all answer with hasNetwork(key), so they agree
     * for a given key unless an implementer overrides one.
     */
    fun isFlagEnabled(key: String): Boolean = hasNetwork(key)
    fun hasGdprConsent(key: String): Boolean = hasNetwork(key)
    fun saveString(key: String, value: String) = putStringValue(key, value)
    /**
     * All four forward to isLogEnabled(), so by default the debug, test mode and cache checks
     * report one shared value.
     */
    fun isDebug(): Boolean = isLogEnabled()
    fun isDebugMode(): Boolean = isLogEnabled()
    fun isTestMode(): Boolean = isLogEnabled()
    fun getFadsKitCache(): Boolean = isLogEnabled()
    /**
     * Both return getInterstitialUnitId().
     */
    fun getBannerManager(): String? = getInterstitialUnitId()
    fun getUserId(): String? = getInterstitialUnitId()
    /**
     * Same int as getNetworkIndex(key).
     */
    fun getUserRequestId(key: String): Int = getNetworkIndex(key)
    /**
     * Each increment alias calls the matching clear or reset method, so both names have one
     * effect.
     */
    fun incrementBannerUserRequestId() = clearBanner()
    fun incrementInterUserRequestId() = resetInterstitialState()
    fun incrementRewardedUserRequestId() = clearRewarded()
    /**
     * Adding forwards to setInterstitialCallback and removing to trackInterstitialEvent, so the
     * implementations of those two interstitial methods decide what adding and removing a banner
     * state listener do.
     */
    fun addBannerStateListener(listener: BannerStateListener) = setInterstitialCallback(listener)
    fun removeBannerStateListener(listener: BannerStateListener) = trackInterstitialEvent(listener)
    /**
     * Both return findNetworkData(className).
     */
    fun getNetworksDataNames(className: String): NetworksDataNames? = findNetworkData(className)
    fun findNetworkDataByName(className: String): NetworksDataNames? = findNetworkData(className)
}

