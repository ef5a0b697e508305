/*
 * Implements AdsStateContract by delegating each call to one of four collaborators. fadsKitCache
 * holds in-memory ad state such as loading states, line-item queues, current line items, ids,
 * settings and config. systemStorage holds persisted flags and per-format request counters.
 * observableManager holds enable and visibility states and listener registration. The enable
 * setters write the same value to both the config flag and observableManager, so the two stay
 * consistent. Network lookups and banner adapter creation go to static helpers. Only two methods
 * are synchronized, and nothing else here is locked.
 */
package com.almedex.fadskit.config.state

import com.almedex.fadskit.injection.FadsKitComponent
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
import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.factories.FadsCustomEventBannerAdapterFactory
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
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
 * Реализация контракта состояния Ads
 */
internal class FadsKitStateManager(
    private val dateTimeManager: DateUtils,
    private val systemStorage: KeyValueStorage,
    private val fadsKitCache: AdsStateStore,
    private val observableManager: AdStateStore
) : AdsStateContract {

    override fun getRewardedState(): RewardedLoadingState {
        // Returns whatever state setRewardedState last stored in the cache; nothing is computed
        // here.
        return fadsKitCache.rewardedLoadingState
    }

    override fun setRewardedEnabled(enabled: Boolean) {
        // The config flag is set first and the observable state second, so any reader of either
        // one sees the same rewarded enable value.
        fadsKitCache.config.fAdsKitRewardedEnable.set(enabled)
        observableManager.rewardedEnableState = enabled
    }

    override fun getInterstitialState(): InterstitialLoadingState {
        return fadsKitCache.interstitialLoadingState
    }

    override fun isLogEnabled(): Boolean {
        // Elvis binds tighter than ||, so this reads (settings flag ?: false) || stored flag. For
        // example, with settings null and the stored flag true the result is true, and with the
        // settings flag true the stored flag is never read.
        return fadsKitCache.settings?.logEnable?.get() ?: false || systemStorage.getBoolean(StorageKeys.logEnabledKey)
    }

    override fun getConfigModel(): ActivityHolder {
        // A new holder is built on each call, and it receives null when FadsKitComponent has no
        // activity.
        return ActivityHolder(FadsKitComponent.getActivity()?.activity)
    }

    override fun setRewardedState(state: RewardedLoadingState) {
        fadsKitCache.rewardedLoadingState = state
    }

    /**
     * Locks on this manager instance, like onAdsResult, so these two calls are serialized against
     * each other but not against the unsynchronized methods.
     */
    @Synchronized
    override fun setRewardedAutoReload(enabled: Boolean) {
        // Writes the flag into observableManager's full-ad visibility state, the value whose
        // listeners onAdsResult registers.
        observableManager.fullAdVisibilityState = enabled
    }

    override fun clearInterstitial() {
        fadsKitCache.clearCachedLineItems()
    }

    override fun setInterstitialState(state: InterstitialLoadingState) {
        fadsKitCache.interstitialLoadingState = state
    }

    override fun setCurrentNetwork(placement: String?) {
        // Does nothing when no interstitial model is cached; otherwise it mutates the cached model
        // in place.
        getInterstitial()?.apply { interPlacement = placement }
    }

    override fun setAdUnitId(placement: String?) {
        // Sets the placement on the cached rewarded model, or does nothing when none is cached.
        getRewarded()?.apply { rewardPlacement = placement }
    }

    override fun setTestMode(enabled: Boolean) {
        // Uses the same paired write as the rewarded and banner setters, but on the interstitial
        // enable flag.
        fadsKitCache.config.fAdsKitInterstitialEnable.set(enabled)
        observableManager.interstitialEnableState = enabled
    }

    override fun getBannerUnitId(): String {
        return systemStorage.getStoredId()
    }

    override fun setRewardedUnitId(userId: String?) {
        fadsKitCache.userId = userId
    }

    override fun getBannerStatus(): DateUtils {
        return dateTimeManager
    }

    override fun setBannerAutoReload(enabled: Boolean) {
        // Shares loadingFlag with isInterstitialReady, which returns exactly the value written
        // here.
        fadsKitCache.loadingFlag = enabled
    }

    override fun isInterstitialReady(): Boolean {
        return fadsKitCache.loadingFlag
    }

    override fun clearRewarded() {
        // Reads the persisted counter and writes it back plus one, for example from 4 to 5. At
        // Int.MAX_VALUE the addition wraps to Int.MIN_VALUE.
        systemStorage.putInt(StorageKeys.rewardedRequestIdKey, systemStorage.getInt(StorageKeys.rewardedRequestIdKey) + 1)
    }

    override fun setShowCallback(listener: InterstitialStateListener) {
        // Unregisters the listener from interstitial loading updates and undoes onShowResult.
        observableManager.removeInterstitialLoadingListener(listener)
    }

    override fun getListener(): FAdsKitListener? {
        return FadsKitComponent.getActivity()?.listener
    }

    override fun setBannerState(state: LoadingState) {
        fadsKitCache.loadingState = state
    }

    override fun getCurrentNetwork(): String? {
        // Returns the value last stored by reportBannerError.
        return fadsKitCache.appId
    }

    override fun getCurrentRewardedLineItem(): LineItemNetworksModel? {
        return fadsKitCache.cachedLineItem
    }

    override fun hasNetwork(key: String): Boolean {
        return systemStorage.getBoolean(key)
    }

    override fun clearBanner() {
        // Uses the same read-and-increment as clearRewarded, but on the banner request counter.
        systemStorage.putInt(StorageKeys.bannerRequestIdKey, systemStorage.getInt(StorageKeys.bannerRequestIdKey) + 1)
    }

    override fun addInterstitialLineItem(models: LineItemNetworksModel) {
        fadsKitCache.addInterstitialLineItem(models)
    }

    override fun addBannerCachedLineItem(lineItemNetworksModel: LineItemNetworksModel) {
        fadsKitCache.addCachedLineItem(lineItemNetworksModel)
    }

    override fun setCurrentInterstitialLineItem(model: LineItemNetworksModel?) {
        // Stores the model in the cache's bannerLineItem field, which
        // getCurrentInterstitialLineItem reads back.
        fadsKitCache.bannerLineItem = model
    }

    override fun setCurrentBannerLineItem(model: LineItemNetworksModel?) {
        // Stores the model in nextLineItem, which getCurrentBannerLineItem reads back.
        fadsKitCache.nextLineItem = model
    }

    override fun getNetworkLineItems(): List<LineItemNetworksModel> {
        return fadsKitCache.cachedLineItemsList
    }

    override fun addBannerLineItem(models: LineItemNetworksModel) {
        fadsKitCache.addBannerLineItem(models)
    }

    override fun setNetworkName(placement: String?) {
        // Sets the placement on the cached banner model, or does nothing when none is cached.
        getBannerModel()?.apply { bannerPlacement = placement }
    }

    override fun getBannerConfig(): AdStateStore {
        return observableManager
    }

    override fun setBannerCallback(listener: ReadyCallback) {
        // Unregisters the callback from interstitial enable updates and undoes onLoadResult.
        observableManager.removeInterstitialEnableListener(listener)
    }

    override fun resetInterstitialState() {
        // Increments the persisted interstitial request counter the same way as clearBanner.
        systemStorage.putInt(StorageKeys.interRequestIdKey, systemStorage.getInt(StorageKeys.interRequestIdKey) + 1)
    }

    override fun setInterstitialCallback(listener: BannerStateListener) {
        // Registers the listener for banner loading updates; trackInterstitialEvent removes it.
        observableManager.addBannerLoadingListener(listener)
    }

    override fun getCurrentBannerLineItem(): LineItemNetworksModel? {
        return fadsKitCache.nextLineItem
    }

    override fun onLoadResult(listener: ReadyCallback) {
        observableManager.addInterstitialEnableListener(listener)
    }

    override fun getConfig(): ConfigModel {
        return fadsKitCache.config
    }

    /**
     * LinkedBlockingDeque makes each single insert or take thread-safe, but a sequence of calls on
     * it is not atomic.
     */
    override fun getRewardedQueue(): LinkedBlockingDeque<LineItemNetworksModel> {
        return fadsKitCache.rewardedQueueItems
    }

    override fun setAutoReload(enabled: Boolean) {
        fadsKitCache.config.fAdsKitBannerEnable.set(enabled)
        observableManager.bannerEnabledState = enabled
    }

    override fun isRewardedReady(): Boolean {
        // Reports ready when either the persisted isSetPad flag or the cache's clearFlag is true.
        // For example, a stored false with clearFlag true gives true.
        return systemStorage.getBoolean(StorageKeys.isSetPadKey) ||
                fadsKitCache.clearFlag
    }

    override fun addRewardedLineItem(models: LineItemNetworksModel) {
        fadsKitCache.addRewardedLineItem(models)
    }

    override fun loadBannerNetwork(adUnitId: String?) {
        fadsKitCache.adUnitId = adUnitId
        // Stores the id in the cache, then logs it under the rewarded set-up tag.
        FadsLogger.log(LogMessages.REWARDED_SET_UP_TAG.text, adUnitId)
    }

    override fun onShowResult(listener: InterstitialStateListener) {
        observableManager.addInterstitialLoadingListener(listener)
    }

    override fun setLoadCallback(listener: RewardedStateListener) {
        observableManager.removeRewardedLoadingListener(listener)
    }

    override fun onCallbackResult(listener: RewardedStateListener) {
        observableManager.addRewardedLoadingListener(listener)
    }

    override fun setCurrentRewardedLineItem(model: LineItemNetworksModel?) {
        fadsKitCache.cachedLineItem = model
    }

    override fun onErrorResult(listener: BooleanListener) {
        // Registers the listener for rewarded enable updates; setErrorCallback removes it.
        observableManager.addRewardedEnableListener(listener)
    }

    override fun setBannerUnitId(pendingId: String?) {
        fadsKitCache.pendingId = pendingId
        // Stores the id as pendingId in the cache, then logs it under the interstitial set-up tag.
        FadsLogger.log(LogMessages.INTERSTITIAL_SET_UP_TAG.text, pendingId)
    }

    override fun findNetworkDataByKey(className: String): NetworksDataNames? {
        // findNetworkDataByKey, resolveNetworkData and findNetworkData all call this same parser
        // lookup, so they return equal results for the same className.
        return BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)
    }

    override fun resolveNetworkData(className: String): NetworksDataNames? {
        return BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)
    }

    override fun putExtras(params: Map<String, String>) {
        // Passes the whole map to the cache in one call; no filtering happens here.
        fadsKitCache.setExtras(params)
    }

    override fun storeValue(key: String, value: Int) {
        systemStorage.putInt(key, value)
    }

    override fun createBannerAdapter(className: String, localExtras: Map<String, Any>, serverExtras: Map<String, String>): FadsCustomEventBannerAdapter {
        // Only forwards to the factory; the local and server extras reach it unchanged.
        return FadsCustomEventBannerAdapterFactory.create(className, localExtras, serverExtras)
    }

    override fun trackBannerEvent(listener: BooleanCallback) {
        // Registers the callback for banner enabled updates; streamBannerEnableState removes it.
        observableManager.addBannerEnabledListener(listener)
    }

    override fun trackInterstitialEvent(listener: BannerStateListener) {
        observableManager.removeBannerLoadingListener(listener)
    }

    override fun putBooleanValue(key: String, value: Boolean) {
        systemStorage.putBoolean(key, value)
    }

    override fun findNetworkData(className: String): NetworksDataNames? {
        return BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)
    }

    override fun getRewarded(): RewardedModel? {
        return fadsKitCache.rewarded
    }

    override fun getInterstitialUnitId(): String? {
        return fadsKitCache.networkName
    }

    override fun getCurrentInterstitialLineItem(): LineItemNetworksModel? {
        return fadsKitCache.bannerLineItem
    }

    override fun setErrorCallback(listener: BooleanListener) {
        observableManager.removeRewardedEnableListener(listener)
    }

    @Synchronized
    override fun onAdsResult(listener: VisibilityCallback) {
        observableManager.addFullAdVisibilityListener(listener)
    }

    override fun getInterstitial(): InterstitialModel? {
        return fadsKitCache.interstitial
    }

    override fun getInterstitialQueue(): LinkedBlockingDeque<LineItemNetworksModel> {
        return fadsKitCache.interstitialQueueItems
    }

    override fun getBannerQueue(): LinkedBlockingDeque<LineItemNetworksModel> {
        return fadsKitCache.bannerQueueItems
    }

    override fun getNetworkIndex(key: String): Int {
        // Returns the persisted int under any key, including the request counters incremented
        // above.
        return systemStorage.getInt(key)
    }

    override fun getSettings(): FadsSettings? {
        return fadsKitCache.settings
    }

    override fun getBannerModel(): BannerModel? {
        return fadsKitCache.banner
    }

    override fun getBannerState(): LoadingState {
        return fadsKitCache.loadingState
    }

    override fun streamBannerEnableState(listener: BooleanCallback) {
        observableManager.removeBannerEnabledListener(listener)
    }

    override fun reportBannerError(appId: String?) {
        // Stores appId in the cache, where getCurrentNetwork reads it, and logs it under the
        // banner set-up tag.
        fadsKitCache.appId = appId
        FadsLogger.log(LogMessages.BANNER_SET_UP_TAG.text, appId)
    }

    override fun putStringValue(key: String, value: String) {
        systemStorage.putString(key, value)
    }

    override fun setInterstitialUnitId(unitId: String?) {
        // Writes networkName, the field getInterstitialUnitId returns.
        fadsKitCache.networkName = unitId
    }
}
