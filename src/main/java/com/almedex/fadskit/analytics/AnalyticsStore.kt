/*
 * Declares the storage contract that analytics code relies on: writing and reading event records,
 * caching per-placement request counters, holding ad timing values, and reading identifiers,
 * settings and the current ad models. Default methods derive per-format aliases and ad unit ids
 * from other getters, so an implementation only supplies the base values.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import org.json.JSONObject
import java.util.Date

internal interface AnalyticsStore {
    fun insertRecord(sum: Double, date: Date, waterfall: String, oid: Int, type: String, sendStatus: Int): Int
    fun countRecords(sendStatus: Int, date: Date): Int
    /**
     * Unlike insertRecord, takes an explicit count, network and revenue string, and returns a
     * Long.
     */
    fun insertRecordWithRevenue(waterfall: String, eventType: String, sum: Double, date: Date, oid: Int, count: Int, sendStatus: Int, network: String, revenue: String): Long
    /**
     * Placement counters are Int-to-Long maps kept per String key. saveRequestCache writes several
     * keys at once, and removeRequestCacheKey drops one.
     */
    fun getRequestCache(key: String): HashMap<Int, Long>
    /**
     * A status of 1 applies when the caller omits it.
     */
    fun getAllRecordWithStatusInProgress(status: Int = 1): List<AnalyticsDataModel>
    fun updateRecordTime(time: Long)
    fun saveRequestCache(params: HashMap<String, HashMap<Int, Long>>)
    fun saveRecords(models: List<AnalyticsDataModel>)
    /**
     * The outcome arrives through the callback, so callers must not assume the send has finished
     * when the method returns.
     */
    fun sendRecords(models: List<AnalyticsDataModel>, lambda: (ApiResult<JSONObject?>) -> Unit)
    fun removeRecordTime(time: Long)
    fun getRecordsForSend(sendStatus: Int, date: Date): List<AnalyticsDataModel>
    fun setElapsedTime(time: Long)
    fun setDeltaTime(time: Long)
    fun setLastFetchTime(time: Long)
    fun setBannerTime(time: Long)
    fun setBannerTimeoutMs(time: Long)
    fun setRewardedTimeoutMs(time: Long)
    fun setRewardedTime(time: Long)
    fun clearSettings()
    fun setRequestTime(time: Long)
    fun removeRequestCacheKey(key: String)
    fun getListener(): FAdsKitListener?
    fun getStatLimitCount(): Int
    fun getStatMinLimitCount(): Int
    fun getDeltaTime(): Long
    fun getSettings(): FadsSettings?
    fun getElapsedTime(): Long
    fun getLastFetchTime(): Long
    fun getBannerTime(): Long
    fun getBannerTimeoutMs(): Long
    fun getRewardedTimeoutMs(): Long
    fun getRewardedTime(): Long
    fun getInterstitialTime(): Long
    fun getRequestTime(): Long
    fun getAdvertisingId(): String
    fun getAppId(): String
    fun getPendingId(): String
    fun getFadsUserRequestId(): String
    fun getAdUnitId(): String
    fun getNextLineItem(): LineItemNetworksModel?
    fun getCurrentLineItem(): LineItemNetworksModel?
    fun getBannerLineItem(): LineItemNetworksModel?
    fun getBannerModel(): BannerModel?
    fun getRewardedModel(): RewardedModel?
    fun getServerDate(): Date?
    fun getInterstitialModel(): InterstitialModel?
    fun getInterUserRequestId(): String?
    fun getBannerUserRequestId(): String?
    fun getRewardedUserRequestId(): String?
    fun getBannerAlias(): String = getBannerUserRequestId().orEmpty()
    /**
     * Aliases fall back to an empty string when the user request id is null.
     */
    fun getInterstitialAlias(): String = getInterUserRequestId().orEmpty()
    fun getRewardedAlias(): String = getRewardedUserRequestId().orEmpty()
    /**
     * Each format takes its ad unit from a different id: banner uses the app id, interstitial the
     * pending id and rewarded the ad unit id.
     */
    fun getBannerAdUnit(): String = getAppId()
    fun getInterstitialAdUnit(): String = getPendingId()
    fun getRewardedAdUnit(): String = getAdUnitId()
    fun getInterstitialTimeoutMs(): Long
}
