/*
 * Records ad waterfall events as analytics rows and builds the parameter maps sent with analytics
 * events. saveDoEntry posts work to taskExecutor, which resolves a server-aligned date and
 * calculates revenue. It then updates or inserts a row in AnalyticsStore. For waterfall_success
 * and waterfall_failed it also selects rows due for sending, sets them to sendStatus 2 and sends
 * them; a confirming server reply rewrites them to sendStatus 3. The many param getters combine a
 * line item with the banner, interstitial or rewarded alias, ad unit and user request id from the
 * store through AnalyticsParams. All shared state lives in analyticsRepository: the time delta
 * rewritten on every date resolution, the request cache of line-item times, and the per-type
 * models looked up by the keys "interstitial", "rewarded" and "banner".
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.Date

/**
 * Has no mutable fields of its own; every value read or written between calls goes through
 * analyticsRepository, and asynchronous work goes through taskExecutor.
 */
internal class AnalyticsManager(
    private val taskExecutor: AdScheduler,
    private val dateTimeManager: DateUtils,
    private val analyticsTimeCalculation: RevenueCalculator,
    private val analyticsRepository: AnalyticsStore
) : ParamsProvider {

    @Synchronized
    override fun saveDoEntry(
        waterfall: String, eventType: String, model: LineItemNetworksModel?
    ) {
        try {
            // The elvis branch runs only for a null model, because the let block returns Unit,
            // which is non-null, so a present model is never recorded twice.
            model?.let { modelNotNull ->
                synchronized(modelNotNull) {
                    saveAnalyticsRecord(eventType, waterfall, modelNotNull)
                }
            } ?: saveAnalyticsRecord(eventType, waterfall, null)
        } catch (e: Exception) {
            // Exceptions thrown while posting are logged and swallowed, so callers never see a
            // failure from recording an event.
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_SAVE_RECORD_IN_DB_ERROR.text,
                e.localizedMessage
            )
        }
    }

    /**
     * Runs the whole record-and-send sequence inside one posted block: date, revenue, row update
     * or insert, then an optional batch send of pending rows.
     */
    private fun saveAnalyticsRecord(
        eventType: String, waterfall: String, model: LineItemNetworksModel?
    ) {
        taskExecutor.postSerial {
            // resolveServerDate also overwrites the stored delta time; loadPendingRecords calls it
            // again for waterfall events, so one such event can update the delta twice.
            val resultTime = resolveServerDate()

            val result =
                analyticsTimeCalculation.calculateRevenue(waterfall, eventType, model)

            // The calculated revenue is passed through roundDown with precision argument 2 before
            // it is logged and stored.
            val sum = dateTimeManager.roundDown(result, 2)

            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_FIELDS_SUM_RESULT.text,
                eventType,
                sum,
                model?.analytics
            )

            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_DATE_TO_SAVE_DB.text,
                resultTime
            )

            // For "waterfall_success" or "waterfall_failed" with waterfall "banner", the stored
            // liid is the banner waterfall id rather than a line item id.
            val liid = resolveLiidValue(eventType, waterfall, model)

            // Waterfall events and null models are stored with network "unknown".
            val network = resolveNetworkOrUnknown(eventType, model)

            // The formatter result is used only if a new row has to be inserted below.
            val rulesApply = RevenueFormatter.instance.formatRevenue(model)

            // Negative revenue is clamped for insertRecord, e.g. -0.5 becomes 0.0, while
            // insertRecordWithRevenue below receives sum as it is.
            val analyticsSum = if (sum > 0.0) sum else 0.0

            // insertRecord also receives the store's current stat limit count; its Int result is
            // tested only for zero.
            var result2Record = analyticsRepository.insertRecord(
                analyticsSum, resultTime, waterfall, liid, eventType,
                analyticsRepository.getStatLimitCount()
            )

            // A new record is written only when no existing record was updated
            if (isZero(result2Record)) {
                analyticsRepository.insertRecordWithRevenue(
                    waterfall,
                    eventType,
                    sum,
                    resultTime,
                    1,
                    liid,
                    1,
                    network,
                    rulesApply
                )
            }

            // Event types other than the two waterfall events always yield an empty list, so they
            // are stored but never trigger a send.
            val allAnalyticsRecords = loadPendingRecords(eventType)

            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS.text,
                allAnalyticsRecords.size
            )
            // Skipping an empty list avoids a send call that would only rewrite nothing.
            if (allAnalyticsRecords.isNotEmpty()) {
                updateRecordsInDb(allAnalyticsRecords)
            }
        }
    }

    /**
     * The try only covers posting the block; settings are cleared first, and then rows still
     * marked in progress are sent again.
     */
    override fun clearState() {
        try {
            taskExecutor.postSerial {
                //Cleaning
                analyticsRepository.clearSettings()
                //Cleaning end

                val allAnalyticsRecords =
                    analyticsRepository.getAllRecordWithStatusInProgress()

                // Sending is skipped when nothing is in progress, but the count, possibly 0, is
                // still logged.
                if (allAnalyticsRecords.isNotEmpty()) {
                    updateRecordsInDb(allAnalyticsRecords)
                }

                FadsLogger.log(
                    AnalyticsLogMessage.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT.text,
                    allAnalyticsRecords.size
                )
            }
        } catch (e: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS.text,
                e.localizedMessage
            )
        }
    }

    /**
     * Selects rows to send only for the two waterfall event types; the returned rows have already
     * been rewritten with sendStatus 2.
     */
    private fun loadPendingRecords(eventType: String): List<AnalyticsDataModel> {
        val isSuccessOrFailed =
            eventType == "waterfall_success" || eventType == "waterfall_failed"

        FadsLogger.log(
            AnalyticsLogMessage.ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS.text,
            isSuccessOrFailed
        )

        val allAnalyticsRecords = mutableListOf<AnalyticsDataModel>()

        if (isSuccessOrFailed) {
            // The query uses the minimum limit count, while the preceding count check uses the
            // regular stat limit count; both take the same server date.
            val minCount = analyticsRepository.getStatMinLimitCount()
            val serverDate = resolveServerDate()
            val countRecords = countRecords(
                analyticsRepository.getStatLimitCount(), serverDate
            )
            // If the store counts 0 rows for the limit and date, no rows are fetched and the
            // returned list stays empty.
            if (countRecords > 0) {
                val records = analyticsRepository.getRecordsForSend(minCount, serverDate)
                // Rows are set to sendStatus 2 before the send starts, so they already carry that
                // status whatever the send outcome.
                markRecordsSent(records)

                allAnalyticsRecords.addAll(records)
            }
        }
        return allAnalyticsRecords
    }

    /**
     * The lock is held only while sendRecords is called; the result callback may run after this
     * method returns.
     */
    @Synchronized
    private fun updateRecordsInDb(records: List<AnalyticsDataModel>) {
        try {
            analyticsRepository.sendRecords(records) { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // A reply whose "success" field is 5 marks every row in the batch with
                        // status 3; a value of 0 or less, the -1 fallback, or a missing field
                        // leaves them at status 2.
                        if (result.data?.has("success") == true) {
                            if (result.data.optInt("success", -1) > 0) {
                                // Records confirmed by the server get status 3
                                val list = copyWithStatus(records, 3)

                                analyticsRepository.saveRecords(list)
                            } else {
                                markRecordsSent(records)
                            }
                        } else {
                            markRecordsSent(records)
                        }
                    }

                    is ApiResult.Failure -> {
                        // Failure and ErrorMessageResult are handled the same way: the rows are
                        // set to status 2 again and the exception is logged with the batch size.
                        markRecordsSent(records)
                        FadsLogger.log(
                            AnalyticsLogMessage.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                            result.exception,
                            records.size
                        )
                    }

                    is ApiResult.ErrorMessageResult -> {
                        markRecordsSent(records)
                        FadsLogger.log(
                            AnalyticsLogMessage.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                            result.exception,
                            records.size
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Reached only if sendRecords throws before returning; the batch is set to status 2
            // and the error text, or an empty string, is logged.
            markRecordsSent(records)
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                records.size, e.localizedMessage ?: ""
            )
        }
    }

    /**
     * Rewrites every row with sendStatus 2 through copyWithStatus; an empty list skips the save
     * but still logs a count of 0, and any exception is contained by runSafely.
     */
    @Synchronized
    private fun markRecordsSent(records: List<AnalyticsDataModel>) {
        JsonUtils.runSafely {
            if (records.isNotEmpty()) {
                analyticsRepository.saveRecords(
                    copyWithStatus(records, 2)
                )
            }
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_UPDATED_STATUS_FOR_BLOCKED.text,
                records.size
            )
        }
    }

    /**
     * Forwards the interstitial start time directly to the store.
     */
    override fun setInterstitialStartTimeWaterFlow(delay: Long) {
        analyticsRepository.updateRecordTime(delay)
    }

    /**
     * Returns the map of liid to stored time that the request cache keeps for the given impression
     * id.
     */
    private fun loadLineItemTimes(impressionId: String): HashMap<Int, Long> {
        var value =
            analyticsRepository.getRequestCache(impressionId)
        return value
    }

    /**
     * Removes the request cache entry stored under the given key.
     */
    private fun markMissClick(impressionId: String) {
        analyticsRepository.removeRequestCacheKey(impressionId)
    }

    /**
     * Builds miss-click params for the banner: each banner line item whose liid appears in the
     * cache for key is timed against its cached value.
     */
    override fun getParamsForEvent(key: String): HashMap<String, String> {
        val now = dateTimeManager.now()
        val openTime = HashMap<String, String>()

        val settings = analyticsRepository.getSettings()
        // With no settings or no missclickMaxwait value, the window defaults to 5.
        val missWindowMax = settings?.missclickMaxwait ?: 5f

        val cache = loadLineItemTimes(key)
        if (cache.isNotEmpty()) {
            analyticsRepository.getBannerModel()?.let { banner ->
                val models = banner.networkModelLineItems
                // Line items whose liid is absent from the cache are skipped apart from the params
                // log below.
                models.forEach { model ->
                    if (cache.containsKey(model.liid.get())) {
                        // A missing liid would default to 0L, but containsKey above guarantees the
                        // cached value is used.
                        val diff = dateTimeManager.toSeconds(
                            now - CollectionUtils.getOrDefaultValue(cache, model.liid.get(), 0L)
                        )
                        val missClickMessage = LogMessages.KEY_AD_BANNER_MISS_CLICK
                        FadsLogger.log(
                            missClickMessage.text,
                            diff,
                            missWindowMax,
                            model,
                            cache
                        )
                        // If toSeconds turns the time difference into 3, that is within the
                        // default window of 5 and the line item's timed params are merged; a 7
                        // only removes the cache entry.
                        if (diff <= missWindowMax) {
                            // Both branches remove the entry stored under the literal key
                            // "ad_banner_missclick", not the key passed to this method.
                            markMissClick("ad_banner_missclick")
                            // putAll lets a later matching line item overwrite keys already added
                            // by an earlier one.
                            openTime.putAll(buildTimedParams(model, diff.toLong()))
                            FadsLogger.log(
                                missClickMessage.text,
                                diff,
                                missWindowMax,
                                model,
                                openTime
                            )
                        } else {
                            markMissClick("ad_banner_missclick")
                        }
                    }
                    // Logged once for every banner line item, whether or not it matched the cache.
                    FadsLogger.log(
                        LogMessages.KEY_AD_BANNER_MISS_CLICK_PARAMS.text,
                        missWindowMax,
                        cache
                    )
                }
            }
        }

        return openTime
    }

    /**
     * Stores the whole cache, keyed by impression id with liid-to-time maps inside, the same shape
     * that getRequestCache returns for a single key.
     */
    override fun saveRequestTimeouts(params: HashMap<String, HashMap<Int, Long>>) {
        analyticsRepository.saveRequestCache(params)
    }

    override fun setBannerStartTimeWaterFlow(delay: Long) {
        analyticsRepository.setBannerTime(delay)
    }

    /**
     * Uses the banner alias with the line item's creative id from the network.
     */
    override fun getCachedParams(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
        return AnalyticsParams.instance.buildMinimalParams(
            modelLineItem,
            analyticsRepository.getBannerAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Uses the rewarded alias and rewarded ad unit together with the given impression id.
     */
    override fun getCaseParamsForModelId(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildCreativeParams(
            modelLineItem,
            analyticsRepository.getRewardedAlias(),
            impressionId,
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getRewardedAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    override fun getCaseParams(): HashMap<String, String> {
        // The rewarded waterfall id is 0 when no rewarded model is stored.
        val waterfallId = resolveWaterfallId("rewarded")
        return AnalyticsParams.instance.buildWaterfallOnlyParams(
            waterfallId,
            analyticsRepository.getRewardedAlias(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    override fun getForParams(): HashMap<String, String> {
        // Uses the interstitial waterfall id, or 0 if no interstitial model is stored.
        val waterfallId = resolveWaterfallId("interstitial")
        return AnalyticsParams.instance.buildWaterfallOrderedParams(
            waterfallId,
            analyticsRepository.getInterstitialAlias(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Uses the rewarded alias; no ad unit or impression id is included.
     */
    override fun getForParamsForModel(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
        return AnalyticsParams.instance.buildBasicParams(
            modelLineItem,
            analyticsRepository.getRewardedAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Uses the banner alias and banner ad unit; the impression id may be null.
     */
    override fun getImpressionParams(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildExtendedParams(
            modelLineItem,
            impressionId,
            analyticsRepository.getBannerAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getBannerAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    override fun setRewardedStartTimeWaterFlow(delay: Long) {
        analyticsRepository.setRewardedTime(delay)
    }

    /**
     * Shares buildPlacementParams with getNewParamsForModelId, but passes the network name in the
     * slot where that method passes the impression id.
     */
    override fun getElseParams(modelLineItem: LineItemNetworksModel, network: String?) =
        AnalyticsParams.instance.buildPlacementParams(
            modelLineItem,
            analyticsRepository.getRewardedAlias(),
            network,
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getRewardedAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Arguments go in the order alias, user request id, waterfall id, which differs from the order
     * used by getRequestParams.
     */
    override fun getFailedParams(): HashMap<String, String> {
        val waterfallId =
            resolveWaterfallId("banner")
        return AnalyticsParams.instance.buildWaterfallIdOnlyParams(
            analyticsRepository.getBannerAlias(),
            analyticsRepository.getFadsUserRequestId(),
            waterfallId
        )
    }

    /**
     * Uses the interstitial alias with the line item's creative id from the network.
     */
    override fun getNewParamsForModel(modelLineItem: LineItemNetworksModel) =
        AnalyticsParams.instance.buildSimpleParams(
            modelLineItem,
            analyticsRepository.getInterstitialAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Collects the rewarded alias, creative id, rewarded ad unit and user request id before one
     * call to buildPlacementParams.
     */
    override fun getNewParamsForModelId(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        val rewardedAlias = analyticsRepository.getRewardedAlias()
        val creativeIdFromNetwork = modelLineItem.creativeIdFromNetwork
        val rewardedAdUnit = analyticsRepository.getRewardedAdUnit()
        val fadsUserRequestId = analyticsRepository.getFadsUserRequestId()
        return AnalyticsParams.instance.buildPlacementParams(
            modelLineItem,
            rewardedAlias,
            impressionId,
            creativeIdFromNetwork,
            rewardedAdUnit,
            fadsUserRequestId
        )
    }

    /**
     * Forwards the banner timeout to the store.
     */
    override fun setBannerDelay(delay: Long) {
        analyticsRepository.setBannerTimeoutMs(delay)
    }

    /**
     * The banner waterfall id comes first here, and it is 0 when no banner model is stored.
     */
    override fun getRequestParams(): java.util.HashMap<String, String> {
        val waterfallId = resolveWaterfallId("banner")
        return AnalyticsParams.instance.buildWaterfallIdOnly(
            waterfallId,
            analyticsRepository.getBannerAlias(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Accepts a null model and uses the banner alias.
     */
    override fun getRequestTimeoutParams(model: LineItemNetworksModel?) =
        AnalyticsParams.instance.buildNullSafeParams(
            model,
            analyticsRepository.getBannerAlias(),
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Uses the rewarded alias and rewarded ad unit; the impression id comes right after the model.
     */
    override fun getForParamsForModelId(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildCompleteParams(
            modelLineItem,
            impressionId,
            analyticsRepository.getRewardedAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getRewardedAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Only "interstitial" and "rewarded" select an alias; "banner" or any other key leaves it
     * empty, and an empty string is always passed as the fourth argument.
     */
    @Synchronized
    override fun getDoParamsWithModel(
        key: String,
        lineItemNetworksModel: LineItemNetworksModel,
        message: String?
    ): HashMap<String, String> {
        var alias = ""
        when (key) {
            "interstitial" -> alias = analyticsRepository.getInterstitialAlias()
            "rewarded" -> alias = analyticsRepository.getRewardedAlias()
        }

        return AnalyticsParams.instance.buildTagPlacementCreativeParams(
            lineItemNetworksModel,
            alias,
            message,
            "",
            lineItemNetworksModel.creativeIdFromNetwork
        )
    }

    /**
     * Looks up the line item by liid within the model for key; if the model or line item is
     * missing, an empty map is returned.
     */
    override fun getDoParamsWithCount(
        key: String,
        liid: Int,
        creativeId: String?
    ): HashMap<String, String> {
        return findLineItem(key, liid)?.let {
            // Event source, placement and ad unit each fall back to "" for an unrecognised key.
            AnalyticsParams.instance.buildLiidFirstParams(
                resolveEventSource(key),
                resolvePlacement(key),
                resolveAdUnit(key),
                creativeId,
                it,
                analyticsRepository.getFadsUserRequestId()
            )
        } ?: HashMap()
    }

    /**
     * Keys other than the three ad types are ignored and nothing is stored.
     */
    override fun setTimeWaterFlowFailed(key: String, time: Long) {
        when (key) {
            "interstitial" -> analyticsRepository.setRequestTime(time)
            "rewarded" -> analyticsRepository.setElapsedTime(time)
            "banner" -> analyticsRepository.setLastFetchTime(time)
        }
    }

    /**
     * Passes the event name, values and code unchanged to EventDispatcher.
     */
    override fun sendEvent(event: String, values: HashMap<String, String>, code: Int) {
        EventDispatcher.dispatchEvent(event, values, code)
    }

    /**
     * Arguments go in the order rewarded alias, user request id, waterfall id.
     */
    override fun getIfParams(): HashMap<String, String> {
        val waterfallId = resolveWaterfallId("rewarded")
        return AnalyticsParams.instance.buildWaterfallParams(
            analyticsRepository.getRewardedAlias(),
            analyticsRepository.getFadsUserRequestId(),
            waterfallId
        )
    }

    /**
     * Accepts a null model and uses the interstitial alias.
     */
    override fun getIfParamsForModel(model: LineItemNetworksModel?) =
        AnalyticsParams.instance.buildNullSafeParams(
            model,
            analyticsRepository.getInterstitialAlias(),
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Uses the interstitial alias and interstitial ad unit with the given impression id.
     */
    override fun getIfParamsForModelId(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildTagFirstParams(
            modelLineItem,
            impressionId,
            analyticsRepository.getInterstitialAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getInterstitialAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Reads nothing from the store; the result depends only on the three arguments.
     */
    override fun getIfParamsWithModel(
        key: String,
        model: LineItemNetworksModel?,
        error: String
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildErrorParams(key, model, error)
    }

    /**
     * Forwards the interstitial delay to the store's removeRecordTime.
     */
    override fun setInterstitialDelay(delay: Long) {
        analyticsRepository.removeRecordTime(delay)
    }

    /**
     * Uses the interstitial waterfall id, or 0 if no interstitial model is stored.
     */
    override fun getTryParams(): HashMap<String, String> {
        val waterfallId = resolveWaterfallId("interstitial")
        return AnalyticsParams.instance.buildWaterfallIdParams(
            analyticsRepository.getInterstitialAlias(),
            analyticsRepository.getFadsUserRequestId(),
            waterfallId
        )
    }

    /**
     * Accepts a null model and uses the rewarded alias.
     */
    override fun getTryParamsForModel(model: LineItemNetworksModel?) =
        AnalyticsParams.instance.buildNullSafeBasicParams(
            model,
            analyticsRepository.getRewardedAlias(),
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Uses the banner alias and banner ad unit; the creative id is not passed separately here.
     */
    override fun getClickParams(
        modelLineItem: LineItemNetworksModel,
        impressionId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildCreativeFromNetworkParams(
            modelLineItem,
            impressionId,
            analyticsRepository.getBannerAlias(),
            analyticsRepository.getBannerAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Forwards the rewarded timeout to the store.
     */
    override fun setRewardedDelay(delay: Long) {
        analyticsRepository.setRewardedTimeoutMs(delay)
    }

    /**
     * Places the message before the interstitial alias, creative id and ad unit.
     */
    override fun getGotoParams(modelLineItem: LineItemNetworksModel, message: String?) =
        AnalyticsParams.instance.buildTagBeforeCreativeParams(
            modelLineItem,
            message,
            analyticsRepository.getInterstitialAlias(),
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getInterstitialAdUnit(),
            analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Passes both the given creative id and the line item's creative id from the network, with the
     * interstitial alias and ad unit.
     */
    override fun getThisParams(
        modelLineItem: LineItemNetworksModel,
        creativeId: String?
    ): HashMap<String, String> =
        AnalyticsParams.instance.buildTaggedParams(
            modelLineItem,
            analyticsRepository.getInterstitialAlias(),
            creativeId,
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getInterstitialAdUnit(), analyticsRepository.getFadsUserRequestId()
        )

    /**
     * Same inputs as getThisParams but built by buildRequestFirstParams.
     */
    override fun getCatchParams(
        modelLineItem: LineItemNetworksModel,
        creativeId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildRequestFirstParams(
            modelLineItem, analyticsRepository.getInterstitialAlias(), creativeId,
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getInterstitialAdUnit(), analyticsRepository.getFadsUserRequestId()
        )
    }

    /**
     * Rewarded counterpart of getCatchParams, using the rewarded alias and ad unit.
     */
    override fun getBreakParams(
        modelLineItem: LineItemNetworksModel,
        creativeId: String?
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildRequestOrderedParams(
            modelLineItem, analyticsRepository.getRewardedAlias(), creativeId,
            modelLineItem.creativeIdFromNetwork,
            analyticsRepository.getRewardedAdUnit(), analyticsRepository.getFadsUserRequestId()
        )
    }

    fun collectLineItemParamsWithMode(modelLineItem: LineItemNetworksModel) {
        val map: MutableMap<String, String?> = HashMap()
        map["mode"] = ""
        map["network"] = modelLineItem.network
        map["liid"] = modelLineItem.liid.toString()
        map["revenue"] = modelLineItem.revenue.toString()
        map["user_request_id"] = analyticsRepository.getFadsUserRequestId()
    }

    fun collectLineItemParams(modelLineItem: LineItemNetworksModel) {
        val map: MutableMap<String, String?> = HashMap()
        map["network"] = modelLineItem.network
        map["liid"] = modelLineItem.liid.toString()
        map["revenue"] = modelLineItem.revenue.toString()
        map["user_request_id"] = analyticsRepository.getFadsUserRequestId()
    }

    /**
     * Used only to test whether insertRecord reported zero affected rows.
     */
    private fun isZero(atomValue: Int): Boolean {
        return atomValue == 0
    }

    /**
     * Counts matching rows in the store for the given limit and date.
     */
    private fun countRecords(statLimit: Int, date: Date): Int {
        return analyticsRepository.countRecords(statLimit, date)
    }

    /**
     * Returns a new list of copies that differ from the input only in sendStatus; the input rows
     * are left untouched, and an empty input gives an empty list.
     */
    private fun copyWithStatus(
        records: List<AnalyticsDataModel>, status: Int
    ) =
        mutableListOf<AnalyticsDataModel>().apply {
            records.forEach { model ->
                this.add(
                    model.copy(
                        id = model.id,
                        count = model.count,
                        sum = model.sum,
                        date = model.date,
                        recid = model.recid,
                        network = model.network,
                        oid = model.oid,
                        waterfall = model.waterfall,
                        type = model.type,
                        sendStatus = status,
                        appVer = model.appVer,
                        revenue = model.revenue
                    )
                )
            }
        }

    /**
     * Waterfall events store the waterfall id for the waterfall name, which is 0 for any name
     * other than the three ad types; other events use the model's liid, or 0 for a null model.
     */
    private fun resolveLiidValue(
        eventType: String, waterfall: String, model: LineItemNetworksModel?
    ): Int {
        return when (eventType) {
            "waterfall_success", "waterfall_failed" -> {
                resolveWaterfallId(waterfall)
            }
            else -> model?.liid?.get() ?: 0
        }
    }

    /**
     * A line item event with network "admob" keeps "admob"; a null network on the model also
     * becomes "unknown".
     */
    private fun resolveNetworkOrUnknown(eventType: String, model: LineItemNetworksModel?): String {
        return if (eventType == "waterfall_success" || eventType == "waterfall_failed" || model == null) {
            "unknown"
        } else {
            model.network ?: "unknown"
        }
    }

    // Current time shifted by the stored default offset
    private fun getDefaultDate(): Date {
        // The stored delta is read here before resolveServerDate overwrites it with a new value.
        val calendar = dateTimeManager.currentDate()
        val rightNow = calendar.time
        val defDiff = analyticsRepository.getDeltaTime()
        val defaultDate = dateTimeManager.subtractMillis(rightNow, defDiff)
        return defaultDate
    }

    /**
     * Prefers the stored server date; without one it falls back to the local time minus the stored
     * delta, aligns that with the current time, saves the pair's second value as the new delta and
     * returns the first.
     */
    private fun resolveServerDate(): Date {
        val result = analyticsRepository.getServerDate()

        val resultTime = result ?: getDefaultDate()
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_FROM_SERVER.text, resultTime.toString())

        val deltaDate = dateTimeManager.currentDate().time

        val time = dateTimeManager.alignDatesWithDelta(deltaDate, resultTime)
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_WITH_DELTA.text, time)
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_TIME_WITH_DELTA_IN_SECONDS.text, time.second)

        // Every call rewrites the delta, so the fallback date of the next call depends on this
        // one.
        analyticsRepository.setDeltaTime(time.second)

        return time.first
    }

    /**
     * Returns the alias for the ad type, or an empty string for an unrecognised key.
     */
    private fun resolveEventSource(impressionId: String): String {
        var alias = ""
        when (impressionId) {
            "interstitial" -> alias = analyticsRepository.getInterstitialAlias()
            "rewarded" -> alias = analyticsRepository.getRewardedAlias()
            "banner" -> alias = analyticsRepository.getBannerAlias()
        }
        return alias
    }

    /**
     * Returns the placement from the stored model for the ad type; a missing model, missing
     * placement or unknown key gives "".
     */
    private fun resolvePlacement(impressionId: String): String {
        val placement = when (impressionId) {
            "rewarded" -> {
                analyticsRepository.getRewardedModel()?.rewardPlacement
            }
            "interstitial" -> {
                analyticsRepository.getInterstitialModel()?.interPlacement
            }
            "banner" -> {
                analyticsRepository.getBannerModel()?.bannerPlacement
            }
            else -> null
        }
        return placement ?: ""
    }

    /**
     * An unknown key or a null ad unit both give "".
     */
    private fun resolveAdUnit(impressionId: String): String {
        return when (impressionId) {
            "banner" -> analyticsRepository.getBannerAdUnit()
            "interstitial" -> analyticsRepository.getInterstitialAdUnit()
            "rewarded" -> analyticsRepository.getRewardedAdUnit()
            else -> null
        } ?: ""
    }

    /**
     * Returns the first line item with a matching liid, so duplicates after it are never returned;
     * an unknown key or missing model gives null.
     */
    private fun findLineItem(impressionId: String, liid: Int): LineItemNetworksModel? {
        val list = when (impressionId) {
            "interstitial" -> analyticsRepository.getInterstitialModel()?.networkModelLineItems
            "rewarded" -> analyticsRepository.getRewardedModel()?.networkModelLineItems
            "banner" -> analyticsRepository.getBannerModel()?.networkModelLineItems
            else -> null
        }
        return list?.firstOrNull { it.liid.get() == liid }
    }

    /**
     * Always uses the banner alias, whatever the line item belongs to.
     */
    fun buildTimedParams(
        modelLineItem: LineItemNetworksModel,
        diff: Long
    ): HashMap<String, String> {
        return AnalyticsParams.instance.buildTimeParams(modelLineItem, diff, analyticsRepository.getBannerAlias())
    }

    /**
     * Reads the waterfall id of the stored model and converts it with toInt; an unknown key,
     * missing model or missing id gives 0.
     */
    private fun resolveWaterfallId(impressionId: String): Int {
        return when (impressionId) {
            "interstitial" -> analyticsRepository.getInterstitialModel()?.waterFallId?.get()
            "rewarded" -> analyticsRepository.getRewardedModel()?.waterFallId?.get()
            "banner" -> analyticsRepository.getBannerModel()?.waterFallId?.get()
            else -> null
        }?.toInt() ?: 0
    }
}
