package com.almedex.fadskit.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * Builds analytics parameter maps for ad lifecycle events. Load, request, fail, click, show and
 * close each follow one pattern.
 */
internal interface ParamsProvider {

    /**
     * Base parameters for the group, followed by a variant for the line item and a variant with an
     * id added.
     */
    val loadParams: HashMap<String, String>
    fun getLineItemLoadParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getLoadParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getEventParamsForLineItem(event: String, model: LineItemNetworksModel, id: String): HashMap<String, String>
    /**
     * Delay values are given in seconds, as the parameter names say.
     */
    fun setLoadDelay(delaySeconds: Long)

    val requestParams: HashMap<String, String>
    fun getLineItemRequestParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getRequestParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getParamsForId(id: String): HashMap<String, String>
    fun getEventParams(event: String, model: LineItemNetworksModel, id: String): HashMap<String, String>
    /**
     * Value goes with the given event and count rather than with a line item.
     */
    fun getParamsWithCount(event: String, count: Int, value: String): HashMap<String, String>
    fun setRequestDelay(delaySeconds: Long)
    fun saveEntry(key: String, value: String, model: LineItemNetworksModel)
    fun saveTimestamp(key: String, timestamp: Long)
    /**
     * Counters map a key to per-int timestamps or amounts, each held as a Long.
     */
    fun saveCounters(counters: HashMap<String, HashMap<Int, Long>>)
    fun sendEvent(event: String, eventValues: HashMap<String, String>, count: Int)

    val failParams: HashMap<String, String>
    fun getLineItemFailParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getFailParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun setFailDelay(delaySeconds: Long)

    val clickParams: HashMap<String, String>
    fun getLineItemClickParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getClickParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun setClickDelay(delaySeconds: Long)

    val showParams: HashMap<String, String>
    fun getLineItemShowParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getShowParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun setShowDelay(delaySeconds: Long)

    val closeParams: HashMap<String, String>
    fun getLineItemCloseParams(model: LineItemNetworksModel): HashMap<String, String>
    fun getCloseParamsWithId(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun setCloseDelay(delaySeconds: Long)
    /**
     * These have no base or delay variant, only model plus id.
     */
    fun getErrorParams(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getImpressionParams(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getExpireParams(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getRevenueParams(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun getTimeoutParams(model: LineItemNetworksModel, id: String): HashMap<String, String>
    fun clearState()
}
