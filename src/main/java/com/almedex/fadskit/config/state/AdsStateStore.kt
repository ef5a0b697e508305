/*
 * Holds the SDK's mutable runtime state in one object. Timing values and two flags sit in atomics
 * behind plain properties. Models, loading states, ids and the current, cached and next line items
 * sit in volatile fields, most with synchronized accessors. There are also three line item deques,
 * a cached item list and per-key placement counters. Synchronized members all lock the store
 * instance, while the atomics and volatile-only ids skip that lock. reset rebuilds the config
 * JSON, last update, settings and the three ad models, leaving queues, counters, timings, flags,
 * loading states, ids and line items unchanged.
 */
package com.almedex.fadskit.config.state

import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.ConfigModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Runtime state store of the SDK: config, ad models, loading states, line item queues and timing values.
 */
class AdsStateStore {
    /**
     * The outer map is concurrent, but each value is a plain HashMap, so concurrent changes inside
     * one counter map are not guarded by the map itself.
     */
    private val placementCounters = ConcurrentHashMap<String, (HashMap<Int, Long>)>()
    private val cachedLineItems = CopyOnWriteArrayList<LineItemNetworksModel>()
    private val loadingFlagAtomic = AtomicBoolean(false)
    /**
     * Unbounded deques: the store only appends at the tail, and the getters below hand out the
     * live deque for callers to read or remove from.
     */
    private val bannerQueue = LinkedBlockingDeque<LineItemNetworksModel>()
    private val interstitialQueue = LinkedBlockingDeque<LineItemNetworksModel>()
    private val rewardedQueue = LinkedBlockingDeque<LineItemNetworksModel>()

    /**
     * Each Long property below reads and writes its own atomic, and all start at 0. A single get
     * or set is atomic, but a read followed by a write through these properties is two separate
     * steps.
     */
    private val lastFetchTimeAtomic = AtomicLong()
    private val interstitialTimeAtomic = AtomicLong()
    private val rewardedTimeAtomic = AtomicLong()
    private val bannerTimeAtomic = AtomicLong()
    private val bannerTimeoutMsAtomic = AtomicLong()
    private val interstitialTimeoutMsAtomic = AtomicLong()
    private val rewardedTimeoutMsAtomic = AtomicLong()
    private val requestTimeAtomic = AtomicLong()
    private val elapsedTimeAtomic = AtomicLong()
    private val clearFlagAtomic = AtomicBoolean(false)

    var lastFetchTime: Long
        get() = lastFetchTimeAtomic.get()
        set(value) = lastFetchTimeAtomic.set(value)

    var interstitialTime: Long
        get() = interstitialTimeAtomic.get()
        set(value) = interstitialTimeAtomic.set(value)

    var rewardedTime: Long
        get() = rewardedTimeAtomic.get()
        set(value) = rewardedTimeAtomic.set(value)

    var bannerTime: Long
        get() = bannerTimeAtomic.get()
        set(value) = bannerTimeAtomic.set(value)

    var bannerTimeoutMs: Long
        get() = bannerTimeoutMsAtomic.get()
        set(value) = bannerTimeoutMsAtomic.set(value)

    var interstitialTimeoutMs: Long
        get() = interstitialTimeoutMsAtomic.get()
        set(value) = interstitialTimeoutMsAtomic.set(value)

    var rewardedTimeoutMs: Long
        get() = rewardedTimeoutMsAtomic.get()
        set(value) = rewardedTimeoutMsAtomic.set(value)

    var requestTime: Long
        get() = requestTimeAtomic.get()
        set(value) = requestTimeAtomic.set(value)

    var elapsedTime: Long
        get() = elapsedTimeAtomic.get()
        set(value) = elapsedTimeAtomic.set(value)

    var clearFlag: Boolean
        get() = clearFlagAtomic.get()
        set(value) = clearFlagAtomic.set(value)

    var loadingFlag: Boolean
        get() = loadingFlagAtomic.get()
        set(value) = loadingFlagAtomic.set(value)

    /**
     * Reachable only through getLastUpdate and setLastUpdate; reset sets it back to null.
     */
    @Volatile
    private var lastUpdate: Calendar? = null

    @Volatile
    var configJson: JSONObject? = null
        @Synchronized get
        @Synchronized set

    /**
     * The three loading states start at NONE and are not changed by reset.
     */
    @Volatile
    var loadingState: LoadingState = LoadingState.NONE
        @Synchronized get
        @Synchronized set

    @Volatile
    var interstitialLoadingState: InterstitialLoadingState = InterstitialLoadingState.NONE
        @Synchronized get
        @Synchronized set

    @Volatile
    var rewardedLoadingState: RewardedLoadingState = RewardedLoadingState.NONE
        @Synchronized get
        @Synchronized set

    /**
     * Only reset can replace settings; outside code can only read the current instance.
     */
    @Volatile
    var settings: FadsSettings = FadsSettings()
        @Synchronized get
        private set

    /**
     * banner, interstitial and rewarded start null and become fresh models only through reset or
     * their own reset method, so callers see null until one of those runs.
     */
    @Volatile
    var banner: BannerModel? = null
        @Synchronized get
        private set

    @Volatile
    var bannerLineItem: LineItemNetworksModel? = null
        @Synchronized get
        @Synchronized set

    @Volatile
    var interstitial: InterstitialModel? = null
        @Synchronized get
        private set

    @Volatile
    var rewarded: RewardedModel? = null
        @Synchronized get
        private set

    /**
     * appId, pendingId, adUnitId and sessionId are volatile only, so reads see the latest write but are not
     * taken under this store's lock.
     */
    @Volatile
    var appId: String? = null

    /** Advertising ID. */
    @Volatile
    var advertisingId: String = ""
        @Synchronized get
        @Synchronized set

    @Volatile
    var cachedLineItem: LineItemNetworksModel? = null
        @Synchronized get
        @Synchronized set

    @Volatile
    var nextLineItem: LineItemNetworksModel? = null
        @Synchronized get
        @Synchronized set

    /**
     * setExtras replaces the map as a whole; the new map is stored, not merged with the old one.
     */
    @Volatile
    private var extras: Map<String, String> = emptyMap()

    @Volatile var networkName: String? = null
        @Synchronized get
        @Synchronized set

    @Volatile var userId: String? = null
        @Synchronized get
        @Synchronized set

    @Volatile
    var pendingId: String? = null

    @Volatile
    var adUnitId: String? = null

    @Volatile
    var sessionId: String? = null

    /**
     * One ConfigModel serves the store's whole lifetime and reset does not replace it; the
     * synchronized getter guards only the read of the reference, not changes made to the model.
     */
    @get:Synchronized
    val config = ConfigModel()

    /**
     * Returns the deque itself, not a copy, so polling from it changes the store's queue.
     */
    val bannerQueueItems: LinkedBlockingDeque<LineItemNetworksModel>
        @Synchronized get() = bannerQueue

    val interstitialQueueItems: LinkedBlockingDeque<LineItemNetworksModel>
        @Synchronized get() = interstitialQueue

    val rewardedQueueItems: LinkedBlockingDeque<LineItemNetworksModel>
        @Synchronized get() = rewardedQueue

    val cachedLineItemsList: CopyOnWriteArrayList<LineItemNetworksModel>
        @Synchronized get() = cachedLineItems

    @Synchronized
    fun getLastUpdate(): Calendar? = lastUpdate

    @Synchronized
    fun setLastUpdate(date: Calendar) {
        lastUpdate = date
    }

    /**
     * Holding the lock makes the six assignments one step for the other synchronized members;
     * afterward the three models are fresh instances, not null.
     */
    @Synchronized
    fun reset() {
        configJson = null
        lastUpdate = null
        settings = FadsSettings()
        banner = BannerModel()
        interstitial = InterstitialModel()
        rewarded = RewardedModel()
    }

    @Synchronized
    fun resetBanner() {
        banner = BannerModel()
    }

    @Synchronized
    fun resetInterstitial() {
        interstitial = InterstitialModel()
    }

    @Synchronized
    fun resetRewarded() {
        rewarded = RewardedModel()
    }

    /**
     * Duplicates are kept; clearCachedLineItems empties the list.
     */
    @Synchronized
    fun addCachedLineItem(bannerCachedLineItemNetworks: LineItemNetworksModel) {
        cachedLineItems.add(bannerCachedLineItemNetworks)
    }

    @Synchronized
    fun clearCachedLineItems() {
        cachedLineItems.clear()
    }

    @Synchronized
    fun addBannerLineItem(models: LineItemNetworksModel) {
        // addLast keeps arrival order, and the same model can be queued twice.
        bannerQueue.addLast(models)
    }

    @Synchronized
    fun addInterstitialLineItem(models: LineItemNetworksModel) {
        interstitialQueue.addLast(models)
    }

    @Synchronized
    fun addRewardedLineItem(models: LineItemNetworksModel) {
        rewardedQueue.addLast(models)
    }

    @Synchronized
    fun getPlacementCounter(key: String): HashMap<Int, Long> {
        // Uses a new empty HashMap as the default for a key that has no counters.
        return CollectionUtils.getOrDefaultValue(placementCounters, key, HashMap())
    }

    @Synchronized
    fun putPlacementCounters(params: HashMap<String, HashMap<Int, Long>>) {
        // putAll replaces the whole inner map for any key already present; inner maps are not
        // merged.
        placementCounters.putAll(params)
    }

    @Synchronized
    fun removePlacementCounter(key: String) {
        // Removing an absent key does nothing.
        placementCounters.remove(key)
    }

    @Synchronized
    fun setExtras(params: Map<String, String>) {
        extras = params
    }
}
