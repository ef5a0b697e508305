/*
 * Carries one waterfall entry: the network name, revenue figures, the bidding result, what the
 * network reported back, request timings for each run and two parameter maps. Server params start
 * as a copy of the constructor's extras and can be added to, removed or cleared; local params take
 * only non-null values. Every field is volatile, atomic or a concurrent map, so the waterfall and
 * network callbacks can update one item from several threads. equals and hashCode are not
 * overridden.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.constants.ConfigDefaults
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * One waterfall line item. Equality is identity: items are map keys and are removed from deques
 * while they change.
 */
class LineItemNetworksModel(networkFullName: String = "", extras: Map<String, String> = emptyMap()) {
    @JvmField @Volatile var network: String = networkFullName
    val liid = AtomicInteger(ConfigDefaults.INT_ZERO)
    @JvmField @Volatile var revenue: Double = ConfigDefaults.DOUBLE_ZERO
    @JvmField @Volatile var orderRevenue: Double = ConfigDefaults.DOUBLE_ZERO_2
    @JvmField @Volatile var delayExpired: Double = ConfigDefaults.DOUBLE_ZERO_3
    val useBidding = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    @Volatile var biddingPrice: Double = ConfigDefaults.DOUBLE_ZERO_4
    @Volatile var upBiddingDataModel: BiddingDataModel? = null
        /**
         * The setter gets the JVM name assignBiddingDataModel so that it does not clash with the
         * setUpBiddingDataModel function declared below.
         */
        @JvmName("assignBiddingDataModel") set
    /**
     * A read-only alias that reads upBiddingDataModel on each access.
     */
    val biddingDataModel: BiddingDataModel? get() = upBiddingDataModel
    @Volatile var creativeIdFromNetwork: String? = null
        private set
    @Volatile var realRevenueFromNetwork: String? = null
        private set
    val customBidTokensForPrebidSdk: MutableMap<String, String> = ConcurrentHashMap()
    @Volatile var analytics = AnalyticsDomainModel()
        private set
    /**
     * Copies extras once at construction, so later changes to the caller's map are not seen.
     */
    private val serverLineItemParams = ConcurrentHashMap<String, String>(extras)
    private val localLineItemParams = ConcurrentHashMap<String, String>()

    fun setNetwork(value: String) { network = value }
    fun setRevenue(value: Double) { revenue = value }
    fun setOrderRevenue(value: Double) { orderRevenue = value }
    fun setDelayExpired(value: Double) { delayExpired = value }
    fun setUpBiddingDataModel(model: BiddingDataModel?) { upBiddingDataModel = model }
    fun setUpCreativeIdFromNetwork(value: String?) { creativeIdFromNetwork = value }
    fun setUpRealRevenueFromNetwork(value: String?) { realRevenueFromNetwork = value }

    /**
     * Returns the live concurrent map, not a copy, so readers see later additions and removals.
     */
    fun readServerLineItemParams(): Map<String, String> = serverLineItemParams
    fun addNewServerLineItemParams(params: Map<String, String>) = serverLineItemParams.putAll(params)
    fun clearServerLineItemParams() = serverLineItemParams.clear()
    fun removeModelFromServerLineItemParams(key: String) = serverLineItemParams.remove(key)

    fun readLocalLineItemParams(): Map<String, String> = localLineItemParams
    fun clearLocalLineItemParams() = localLineItemParams.clear()

    /** Entries with a null value are skipped. */
    fun addNewLocalLineItemParams(params: Map<String, String?>?) {
        // For the input a to "1", b to null, only a is stored, and any existing b is left as it
        // was. A null map adds nothing.
        params?.forEach { (key, value) -> value?.let { localLineItemParams[key] = it } }
    }

    fun clearAnalyticsDomainModel() {
        // Replaces the timings object instead of zeroing its counters, so anyone holding the old
        // instance keeps its values.
        analytics = AnalyticsDomainModel()
    }

    /**
     * Leaves out the local params, the custom bid tokens, the bidding data, the real revenue and
     * the analytics timings.
     */
    override fun toString(): String =
        "LineItemNetworksModel(network=$network, liid=$liid, revenue=$revenue, orderRevenue=$orderRevenue, " +
            "useBidding=$useBidding, biddingPrice=$biddingPrice, delayExpired=$delayExpired, " +
            "creativeIdFromNetwork=$creativeIdFromNetwork, params=$serverLineItemParams)"

    /** Request times of one waterfall run, in milliseconds. */
    class AnalyticsDomainModel {
        val startTimeRequestLineItemInMillis = AtomicLong()
        val startTimeRequestBidInMillis = AtomicLong()
        val cachedTimeRequestInMillis = AtomicLong()
        val cachedTimeRequestFailInMillis = AtomicLong()
        val cachedTimeRequestTimeOutInMillis = AtomicLong()
        val cachedTimeRequestBidInMillis = AtomicLong()
        val cachedTimeRequestBidFailInMillis = AtomicLong()
        val cachedTimeRequestBidTimeOutInMillis = AtomicLong()
        val cachedTimeWaterFallSuccessInMillis = AtomicLong()
    }
}
