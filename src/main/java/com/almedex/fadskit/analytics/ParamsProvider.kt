/*
 * Declares the analytics contract shared by the ad formats: setters record waterfall timings,
 * getters build string parameter maps for events and line items, and the save and send methods
 * store rows or pass events on. Three default methods only forward: saveWaterfallEvent and
 * sendBidEvent go to saveDoEntry, and sendDoEvent goes to sendEvent, so overriding those two
 * targets changes all of them.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * Builds analytics parameter maps for ad lifecycle events, stores statistics rows and passes events
 * on to the host.
 */
internal interface ParamsProvider {

    /**
     * Stores one statistics row for the waterfall and event type; waterfall results also send.
     */
    fun saveDoEntry(waterfall: String, eventType: String, model: LineItemNetworksModel?)
    /**
     * The arguments pass unchanged, so a waterfall event yields the same single statistics row
     * that saveDoEntry writes.
     */
    fun saveWaterfallEvent(waterfall: String, eventType: String, model: LineItemNetworksModel?) =
        saveDoEntry(waterfall, eventType, model)
    /**
     * Shares saveWaterfallEvent's path exactly; bid and waterfall events differ only by the
     * eventType the caller passes.
     */
    fun sendBidEvent(waterfall: String, eventType: String, model: LineItemNetworksModel?) =
        saveDoEntry(waterfall, eventType, model)

    /**
     * Removes confirmed rows and sends the unconfirmed ones again.
     */
    fun clearState()
    fun sendEvent(event: String, values: HashMap<String, String>, code: Int)
    /**
     * The code argument is forwarded as is and becomes sendEvent's third parameter.
     */
    fun sendDoEvent(event: String, values: HashMap<String, String>, code: Int) = sendEvent(event, values, code)
    /**
     * Takes a String key mapped to Int-keyed Long values.
     */
    fun saveRequestTimeouts(params: HashMap<String, HashMap<Int, Long>>)

    /**
     * Waterfall start, cached and failed times, in milliseconds.
     */
    fun setInterstitialStartTimeWaterFlow(delay: Long)
    /**
     * Each format has one waterfall start setter and one delay setter, so interstitial, banner and
     * rewarded timings are set independently.
     */
    fun setInterstitialDelay(delay: Long)
    fun setBannerStartTimeWaterFlow(delay: Long)
    fun setBannerDelay(delay: Long)
    fun setRewardedStartTimeWaterFlow(delay: Long)
    fun setRewardedDelay(delay: Long)
    /**
     * Unlike the per-format setters, the failed time is stored under a caller-chosen key.
     */
    fun setTimeWaterFlowFailed(key: String, time: Long)

    /**
     * Every getter returns a String-to-String map.
     */
    fun getParamsForEvent(key: String): HashMap<String, String>
    fun getRequestParams(): HashMap<String, String>
    /**
     * Methods whose model parameter is nullable must handle a null model, while those taking a
     * non-null LineItemNetworksModel need a resolved line item.
     */
    fun getRequestTimeoutParams(model: LineItemNetworksModel?): HashMap<String, String>
    fun getDoParamsWithModel(key: String, lineItemNetworksModel: LineItemNetworksModel, message: String?): HashMap<String, String>
    fun getDoParamsWithCount(key: String, liid: Int, creativeId: String?): HashMap<String, String>

    fun getCaseParams(): HashMap<String, String>
    fun getCachedParams(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    /**
     * A nullable impressionId lets callers build these maps before an impression identifier
     * exists.
     */
    fun getCaseParamsForModelId(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>

    fun getForParams(): HashMap<String, String>
    fun getForParamsForModel(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    fun getForParamsForModelId(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>
    fun getImpressionParams(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>

    fun getFailedParams(): HashMap<String, String>
    fun getNewParamsForModel(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    fun getNewParamsForModelId(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>

    fun getIfParams(): HashMap<String, String>
    fun getIfParamsForModel(model: LineItemNetworksModel?): HashMap<String, String>
    fun getIfParamsForModelId(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>
    /**
     * The error text is required here, unlike the nullable message and creativeId parameters
     * elsewhere.
     */
    fun getIfParamsWithModel(key: String, model: LineItemNetworksModel?, error: String): HashMap<String, String>

    fun getTryParams(): HashMap<String, String>
    fun getTryParamsForModel(model: LineItemNetworksModel?): HashMap<String, String>
    fun getClickParams(modelLineItem: LineItemNetworksModel, impressionId: String?): HashMap<String, String>

    fun getElseParams(modelLineItem: LineItemNetworksModel, network: String?): HashMap<String, String>
    fun getGotoParams(modelLineItem: LineItemNetworksModel, message: String?): HashMap<String, String>
    fun getThisParams(modelLineItem: LineItemNetworksModel, creativeId: String?): HashMap<String, String>
    fun getCatchParams(modelLineItem: LineItemNetworksModel, creativeId: String?): HashMap<String, String>
    fun getBreakParams(modelLineItem: LineItemNetworksModel, creativeId: String?): HashMap<String, String>
}
