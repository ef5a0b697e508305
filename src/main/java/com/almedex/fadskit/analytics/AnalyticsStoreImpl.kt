/*
 * Implements the analytics store by routing each call to one backing service. Timing values, ad
 * models, settings and placement counters go to the ads state store, while user request ids and
 * the delta time go to key-value storage. Records go to the legacy analytics DAO through
 * AnalyticsRecordMapper, and uploads go to the request factory. insertRecord,
 * insertRecordWithRevenue and countRecords are synchronized on this instance, so those three never
 * run at the same time.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.DeviceInfo
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.network.api.RequestFactory
import com.almedex.fadskit.sdk.analytics.db.AnalyticsRecordMapper
import com.almedex.fadskit.sdk.analytics.db.LegacyAnalyticsDao
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import org.json.JSONObject
import java.util.Date

/**
 * Reads and writes analytics records and the ad state they depend on,
 * using the state cache, key-value storage, the analytics database and the network layer.
 */
internal class AnalyticsStoreImpl(
        private val cache: AdsStateStore,
        private val systemStorage: KeyValueStorage,
        private val networkManager: RequestFactory,
        private val dBAnalyticsAgent: LegacyAnalyticsDao,
        private val deviceManager: DeviceInfo
): AnalyticsStore {
    override fun getRewardedTime(): Long = cache.rewardedTime

    override fun getBannerLineItem(): LineItemNetworksModel? = cache.cachedLineItem

    override fun setBannerTimeoutMs(time: Long) {
        cache.bannerTimeoutMs = time
    }

    override fun getListener(): FAdsKitListener? = FadsKitComponent.activity?.listener

    /**
     * Clears the analytics records through the DAO rather than touching the cached settings.
     */
    override fun clearSettings() {
        dBAnalyticsAgent.deleteAll()
    }

    /**
     * Falls back to 100 when the settings or their statMinLimitCount are null; the configured
     * value is read through get().
     */
    override fun getStatMinLimitCount(): Int = cache.settings?.statMinLimitCount?.get() ?: 100

    override fun getAdUnitId(): String = cache.adUnitId.orEmpty()

    /**
     * Stamps the entity with the app version name from the device info before inserting it, and
     * returns the DAO's insert result.
     */
    @Synchronized
    override fun insertRecordWithRevenue(
        waterfall: String,
        eventType: String,
        sum: Double,
        date: Date,
        oid: Int,
        count: Int,
        sendStatus: Int,
        network: String,
        revenue: String
    ): Long = dBAnalyticsAgent.insert(
        AnalyticsRecordMapper.createEntity(
            waterfall, eventType, sum, date, oid, count, sendStatus, network, deviceManager.getAppVersionName(), revenue
        )
    )

    override fun getAdvertisingId(): String = cache.advertisingId

    /**
     * The stored Int is turned into text with toString, so this returns a numeric, non-null string
     * even though the type allows null. The alias defaults in AnalyticsStore therefore receive
     * that string rather than falling back to an empty one.
     */
    override fun getInterUserRequestId(): String? = systemStorage.getInt("inter_user_request_id").toString()

    /**
     * Falls back to 1000 when no limit is configured, which is ten times the minimum default.
     */
    override fun getStatLimitCount(): Int = cache.settings?.statLimitCount?.get() ?: 1000

    override fun getInterstitialModel(): InterstitialModel? = cache.interstitial

    override fun setRequestTime(time: Long) {
        cache.requestTime = time
    }

    override fun getAppId(): String = cache.appId.orEmpty()

    override fun getRecordsForSend(sendStatus: Int, date: Date): List<AnalyticsDataModel> = dBAnalyticsAgent.getEntitiesForSend(sendStatus, date).map { entity ->
        AnalyticsRecordMapper.toModel(
            entity
        )
    }

    override fun getBannerUserRequestId(): String? = systemStorage.getInt("banner_user_request_id").toString()

    override fun getBannerTime(): Long = cache.bannerTime

    override fun getRewardedModel(): RewardedModel? = cache.rewarded

    /**
     * The key begins with a space and must match the one in setDeltaTime exactly, or the two
     * methods would use different entries.
     */
    override fun getDeltaTime(): Long = systemStorage.getLong(" delta_time")

    override fun getRewardedTimeoutMs(): Long = cache.rewardedTimeoutMs

    override fun getElapsedTime(): Long = cache.elapsedTime

    override fun getBannerTimeoutMs(): Long = cache.bannerTimeoutMs

    override fun getServerDate(): Date? = cache.settings?.serverDate

    override fun getInterstitialTime(): Long = cache.interstitialTime

    override fun getNextLineItem(): LineItemNetworksModel? = cache.nextLineItem

    override fun getRequestTime(): Long = cache.requestTime

    /**
     * Returns the state store's bannerLineItem, whereas getBannerLineItem returns cachedLineItem.
     */
    override fun getCurrentLineItem(): LineItemNetworksModel? = cache.bannerLineItem

    override fun getLastFetchTime() = cache.lastFetchTime

    override fun getPendingId(): String = cache.pendingId.orEmpty()

    override fun getInterstitialTimeoutMs(): Long = cache.interstitialTimeoutMs

    override fun getRewardedUserRequestId(): String? = systemStorage.getInt("rewarded_user_request_id").toString()

    override fun getBannerModel(): BannerModel? = cache.banner

    override fun setElapsedTime(time: Long) {
        cache.elapsedTime = time
    }

    /**
     * Returns the device connection type reported by DeviceInfo.
     */
    override fun getFadsUserRequestId(): String = deviceManager.getConnectionType()

    override fun setDeltaTime(time: Long) {
        systemStorage.putLong(" delta_time", time)
    }

    override fun setLastFetchTime(time: Long) {
        cache.lastFetchTime = time
    }

    override fun setBannerTime(time: Long) {
        cache.bannerTime = time
    }

    override fun setRewardedTimeoutMs(time: Long) {
        cache.rewardedTimeoutMs = time
    }

    override fun setRewardedTime(time: Long) {
        cache.rewardedTime = time
    }

    @Synchronized
    override fun countRecords(sendStatus: Int, date: Date): Int {
        return dBAnalyticsAgent.getCountSince(sendStatus, date)
    }

    @Synchronized
    override fun insertRecord(sum: Double, date: Date, waterfall: String, oid: Int, type: String, sendStatus: Int): Int {
        // Delegates to the DAO's updateFieldsSumAndCount, passing the app version name, and
        // returns the DAO's Int result.
        return dBAnalyticsAgent.updateFieldsSumAndCount(sum, date, waterfall, oid, type, deviceManager.getAppVersionName(), sendStatus)
    }

    /**
     * Maps every entity returned by getAllEntities to a model through AnalyticsRecordMapper.
     */
    override fun getAllRecordWithStatusInProgress(status: Int): List<AnalyticsDataModel> = dBAnalyticsAgent.getAllEntities().map { entity ->
        AnalyticsRecordMapper.toModel(
            entity
        )
    }

    override fun sendRecords(
        models: List<AnalyticsDataModel>,
        lambda: (ApiResult<JSONObject?>) -> Unit
    ) {
        // The statistics URL decides the path taken. With a host, the records are sent as an
        // analytics request built from the stored ids, the user id and the isSetPad flag. Without
        // one, the callback is handed to requestEmptyConfig instead.
        val host = cache.config.fadsUrlStatistics
        if (host != null) {
            networkManager.enqueueRequest(
                networkManager.createAnalyticsRequest(
                    systemStorage.getStoredId(),
                    cache.userId,
                    systemStorage.getStoredString(),
                    systemStorage.getBoolean("isSetPad"),
                    host,
                    models
                ),
                lambda)
        } else {
            networkManager.requestEmptyConfig(lambda)
        }
    }

    override fun getSettings(): FadsSettings? = cache.settings

    override fun removeRequestCacheKey(key: String) {
        cache.removePlacementCounter(key)
    }

    /**
     * Stores the given value as the interstitial timeout in the state store.
     */
    override fun removeRecordTime(time: Long) {
        cache.interstitialTimeoutMs = time
    }

    override fun saveRecords(models: List<AnalyticsDataModel>) {
        // Locks on the list passed in, so only callers sharing that same list instance are
        // serialized. Each model is mapped to an entity before a single insertAll call.
        synchronized(models) {
            dBAnalyticsAgent.insertAll(models.map { model ->
                AnalyticsRecordMapper.toEntity(
                    model
                )
            })
        }
    }

    /**
     * Hands the whole map to putPlacementCounters; getRequestCache and removeRequestCacheKey later
     * read and drop single keys.
     */
    override fun saveRequestCache(params: HashMap<String, HashMap<Int, Long>>) {
        cache.putPlacementCounters(params)
    }

    override fun getRequestCache(key: String): HashMap<Int, Long> = cache.getPlacementCounter(key)

    /**
     * Stores the value as the interstitial time, which getInterstitialTime reads back.
     */
    override fun updateRecordTime(interval: Long) {
        cache.interstitialTime = interval
    }
}
