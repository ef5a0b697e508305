/*
 * Runs the ad waterfall for three ad kinds, selected by the strings "banner", "interstitial" and
 * "rewarded". It sorts incoming line items by effective price into the repository queues, tracks
 * progress through atomic flags, a volatile LoadState and the flags held in AdStateFlags, picks
 * retry delays after a full failure, and writes timing values into analytics and into the line
 * item models. A typical run gates the start with prepareWaterFlow(callback). It then runs the
 * task from createSortAndNotify, which calls sortNetworks; sortNetworks clears the queue, refills
 * it through loadNetwork and reports a SortingState. EMPTY_DATA turns into a failed loading state
 * through notifyAllNetworksFailed. Network initialization goes through initSdkForModel. That
 * method stores a one-shot callback and hands one shared listener to both a 5-second request timer
 * and the adapter initializer.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.AdaptersReadyCallback
import com.almedex.fadskit.adapters.NetworkAdapterConfiguration
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.models.SortingState
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Apart from its own atomic and volatile fields, all state this class touches is reached through
 * its dependencies: line item queues, configs and the listener come from fadsKitRepository, and
 * the shown, ready and error flags come from waterFlowManagerState.
 */
internal class WaterFallController(
    private val taskExecutor: AdScheduler,
    private val waterFlowManagerState: AdStateFlags,
    private val fadsInitializationSdkUseCase: AdapterInitializer,
    private val timersManagerWaterFlow: AdTimer,
    private val analyticsUseCase: ParamsProvider,
    private val fadsKitRepository: AdsStateContract
) {

    /**
     * Holds the one-shot callback stored by initSdkForModel. The network listener invokes it and
     * then sets it to null, so a second listener call finds nothing to run and only logs.
     */
    @Volatile
    private var readyCallback: (() -> Unit)? = null

    /**
     * The value -1f means no retry delay has been chosen yet. handleFailedDelays replaces it with
     * the first configured delay, and resetRetryDelay puts it back.
     */
    @Volatile
    private var retryDelay: Float = -1f

    /**
     * Starts as NONE. prepareWaterFlow(callback) is the only place that moves it to PREPARING, and
     * handleFailedDelays sets ALL_NETWORKS_FAILED, which adjustTimeout checks.
     */
    @Volatile
    private var waterFlowState: LoadState = LoadState.NONE

    /**
     * Stays 0 until setWaterFlowStartTime stores a value.
     */
    private val waterFlowStartTime = AtomicLong(0L)
    private val isEnabled = AtomicBoolean(true)
    private val isLoading = AtomicBoolean(false)
    /**
     * Created lazily, and the same instance is handed to both the request timer and the
     * initializer in initSdkForModel, so every path reaches the same readyCallback.
     */
    private val networkListener = lazy {
        AdapterStateListener { clazz, message ->
            timersManagerWaterFlow.cancelRequestTimer()
            readyCallback?.invoke()
            clearReadyCallback()
            FadsLogger.log(LogMessages.NETWORK_FINISHED_LISTENER.text, clazz, message)
        }
    }
    private fun getNetworkFinishedListener(): AdapterStateListener {
        return networkListener.value
    }

    /**
     * The accessors and mutators below map onto the AdStateFlags flags as follows: cancelTimers
     * and resumeWaterFlow set and clear the shown flag, pauseWaterFlow and releaseWaterFlow set
     * and clear the ready flag, and startWaterFlow and prepareWaterFlow() set and clear the error
     * flag.
     */
    fun isWaterFlowCompleted(): Boolean {
        return (waterFlowManagerState.isShown)
    }
    fun isEnabled() = isEnabled.get()
    private val isFinished = AtomicBoolean(false)
    private val isSortingDone = AtomicBoolean(false)
    fun isSdkReady(): Boolean {
        return (waterFlowManagerState.isReady)
    }
    private val isStarted = AtomicBoolean(false)

    /**
     * isShowClicked and isWaterFlowReady both return the error flag, so they always give the same
     * answer.
     */
    fun isShowClicked(): Boolean {
        return (waterFlowManagerState.isError)
    }
    fun isWaterFlowReady() = isShowClicked()

    fun cancelTimers() {
        waterFlowManagerState.markShown()
    }

    fun isSortingDone(): Boolean {
        return isSortingDone.get()
    }

    fun pauseWaterFlow() {
        waterFlowManagerState.markReady()
    }

    fun isLoading() = isLoading.get()

    fun resumeWaterFlow() {
        waterFlowManagerState.clearShown()
    }

    fun releaseWaterFlow() {
        waterFlowManagerState.clearReady()
    }

    fun setFinished(isFinished: Boolean) {
        this.isFinished.set(isFinished)
    }

    fun resetRetryDelay() {
        setRetryDelay(-1f)
    }

    /**
     * Reads under the same monitor as setWaterFlowState, on top of the field being volatile.
     */
    @Synchronized
    fun getWaterFlowState(): LoadState {
        return waterFlowState
    }

    fun startWaterFlow() {
        waterFlowManagerState.markError()
    }

    fun isFinished(): Boolean {
        return isFinished.get()
    }

    fun prepareWaterFlow() {
        waterFlowManagerState.clearError()
    }

    /**
     * An unrecognised type gets a new empty deque. Callers therefore see no items rather than an
     * exception, and anything added to that deque is not kept by the repository.
     */
    @Synchronized
    fun getLineItems(
        type: String
    ): LinkedBlockingDeque<LineItemNetworksModel> {
        return when (type) {
            "banner" -> fadsKitRepository.getBannerQueue()
            "interstitial" -> fadsKitRepository.getInterstitialQueue()
            "rewarded" -> fadsKitRepository.getRewardedQueue()
            else -> LinkedBlockingDeque()
        }
    }

    fun clearReadyCallback() {
        readyCallback = null
    }

    // Method for init SDK
    fun initSdkForModel(
        networkModel: LineItemNetworksModel?,
        fadsAdapterConfigSdkInitializationListener: AdaptersReadyCallback,
        callbackReady: () -> Unit
    ) {
        // The callback is stored before the timer starts, so the shared listener can find it
        // whichever side calls it first.
        readyCallback = callbackReady
        // The request timer gets a 5000 ms window, and the listener passed to it is the same one
        // given to initializeNetwork below.
        timersManagerWaterFlow.startRequestTimer(getNetworkFinishedListener(), 5000L)
        fadsInitializationSdkUseCase.initializeNetwork(
            fadsKitRepository.getConfigModel(),
            networkModel,
            fadsAdapterConfigSdkInitializationListener,
            getNetworkFinishedListener()
        )
    }

    // Method for api init results checker
    fun isSdkInitialized(key: String) =
        fadsInitializationSdkUseCase.isAdapterInitialized(key)

    // Method that sorts line items and queues them from high order revenue to low
    fun sortNetworks(
        type: String,
        callback: (sortingState: SortingState) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Any exception from sorting or from the repository calls is caught and reported as
        // SortingState.ERROR. The callback runs before the error is logged.
        try {
            if (networkModelLineItems.isNotEmpty()) {
                // The target queue is emptied first, because loadNetwork only appends; without
                // this, a second sort would leave duplicate line items.
                this.clearLineItems(type)
                // sortedWith is a stable sort, so items with equal effective price keep their
                // input order. Example: item A has bidding 2.0 and order revenue 1.5, giving 2.0;
                // item B has bidding 0, order revenue 0 and revenue 3.0, giving 3.0. B is queued
                // first.
                val sortedLineItemsNetworks = networkModelLineItems.sortedWith(Comparator { o1, o2 ->
                    this.compareByRevenue(o1, o2)
                })

                FadsLogger.log(LogMessages.WATER_FALL_SORTED_NETWORKS.text, type)

                sortedLineItemsNetworks.forEach { networkModel ->
                    if (networkModel.useBidding.get() && networkModel.biddingPrice == 0.0) {
                        FadsLogger.log(LogMessages.BIDDING_SKIPPED_ITEM_MODEL.text, networkModel)
                    } else {
                        FadsLogger.log(LogMessages.WATER_FALL_SORTED_NETWORK.text, networkModel)
                        this.loadNetwork(type, networkModel)
                    }
                }

                FadsLogger.log(LogMessages.WATER_FALL_SORTED_NETWORKS_END.text)

                // The outcome is read back from the queue after adding. For an unknown type,
                // getLineItems returns a fresh empty deque, so the result is EMPTY_DATA.
                if (this.getLineItems(type).isEmpty()) {
                    callback.invoke(SortingState.EMPTY_DATA)
                } else {
                    callback.invoke(SortingState.SORTED)
                }
            } else {
                callback.invoke(SortingState.EMPTY_DATA)
            }
        } catch (e: Exception) {
            callback.invoke(SortingState.ERROR)
            FadsLogger.log(LogMessages.WATER_FALL_SORTED_NETWORKS_ERROR.text, e.localizedMessage)
        }
    }

    fun setSetUpTime(key: String, timeInMillis: Long) {
        // Stores the failure time under the given key in analytics and logs it.
        analyticsUseCase.setTimeWaterFlowFailed(key, timeInMillis)
        FadsLogger.log(LogMessages.SET_UP_TIME_WATER_FLOW_FAILED.text, key, timeInMillis)
    }

    /**
     * All three types write their failed state through the object returned by getBannerConfig. The
     * banner state uses -1 as its line item id, and an unknown type changes nothing.
     */
    fun notifyAllNetworksFailed(type: String) {
        when (type) {
            "banner" -> {
                fadsKitRepository.getBannerConfig().setBannerLoadingState(
                    BannerState(
                        loadingState = LoadingState.FAILED,
                        errorMessage = LogMessages.BANNER_ALL_NETWORKS_FAILED_IN_WATER_FLOW,
                        liidNetworkId = -1
                    )
                )
            }
            "interstitial" -> fadsKitRepository.getBannerConfig().setInterstitialLoadingState(
                InterstitialState(
                    loadingState = InterstitialLoadingState.FAILED,
                    errorMessage = LogMessages.INTERSTITIAL_ALL_NETWORKS_FAILED_IN_WATER_FLOW
                )
            )
            "rewarded" -> fadsKitRepository.getBannerConfig().setRewardedLoadingState(
                RewardedState(
                    loadingState = RewardedLoadingState.FAILED,
                    errorMessage = LogMessages.REWARDED_ALL_NETWORKS_FAILED_IN_WATER_FLOW
                )
            )
        }
    }

    fun setLoading(setIsLoading: Boolean) {
        isLoading.set(setIsLoading)
    }

    fun createAdapterListener(
        data: NetworksDataNames?,
        networkModelLineItem: LineItemNetworksModel?
    ): AdaptersReadyCallback {
        // The returned callback only logs the adapter configurations together with the given
        // context; it changes no state.
        val callbackReady: AdaptersReadyCallback = object : AdaptersReadyCallback {
            override fun onAdaptersReady(adapterConfigurations: Map<String, NetworkAdapterConfiguration>) {
                FadsLogger.log(
                    LogMessages.INIT_FINISHED_LISTENER.text,
                    adapterConfigurations,
                    data,
                    networkModelLineItem
                )
            }
        }

        return callbackReady
    }

    fun handleFailedDelays(delayFailedList: ArrayList<Float>) {
        // The state is set before the delay is chosen, so adjustTimeout returns a retry delay from
        // this point on. Example with the list [5000, 10000, 30000]: starting from -1 the delay
        // becomes 5000, and further calls give 10000, then 30000, then stay at 30000.
        this.setWaterFlowState(LoadState.ALL_NETWORKS_FAILED)

        if (this.getRetryDelay() != -1f) {
            // Move on to the delay after the current one; the last delay is kept once the list ends
            for (delay in delayFailedList) {
                if (this.getRetryDelay() == delay) {
                    // indexOf returns the first position of an equal value, and the next entry is
                    // taken from there. A current delay that is not in the list is left as it is.
                    val index = delayFailedList.indexOf(delay) + 1
                    retryDelay = if (index < delayFailedList.size) delayFailedList[index] else retryDelay
                    break
                }
            }
        } else {
            // With an empty list and no delay chosen yet, the delay falls back to 10000f.
            delayFailedList.firstOrNull()?.also {
                this.setRetryDelay(it)
            } ?: this.setRetryDelay(10000f)
        }
    }

    /**
     * Both functions return the repository's interstitial-ready check.
     */
    fun isNeedSendRequestWithoutTimer() = fadsKitRepository.isInterstitialReady()
    fun isStaticWaterFlow() = isNeedSendRequestWithoutTimer()

    fun adjustTimeout(timeUntilDestroy: Long): Long {
        // Example: in state ALL_NETWORKS_FAILED with a retry delay of 10000f, this returns 10000.
        // In any other state it returns timeUntilDestroy unchanged. If resetRetryDelay ran after
        // the failure, it returns -1.
        return if (getWaterFlowState() == LoadState.ALL_NETWORKS_FAILED) {
            getRetryDelay().toLong()
        } else timeUntilDestroy
    }

    fun sendWaterFallEvent(waterfall: String, eventType: String, lineItemModel: LineItemNetworksModel?) {
        analyticsUseCase.saveWaterfallEvent(waterfall, eventType, lineItemModel)
    }

    /**
     * When no id is given, the line item id defaults to 1.
     */
    fun sendEvent(event: String, values: HashMap<String, String>, lineItemId: Int = 1) {
        analyticsUseCase.sendEvent(event, values, lineItemId)
    }

    fun sendRequestTimes(params: HashMap<String, HashMap<Int, Long>>) {
        analyticsUseCase.saveRequestTimeouts(params)
    }

    fun isLastNetwork(type: String, networkModel: LineItemNetworksModel?): Boolean {
        // Compares the item with the tail of the type's queue using equality. An empty queue, a
        // blank tail item or an unknown type all count as last.
        return when (type) {
            "banner" -> isSameLineItem(fadsKitRepository.getBannerQueue().lastOrNull(), networkModel)
            "interstitial" -> isSameLineItem(fadsKitRepository.getInterstitialQueue().lastOrNull(), networkModel)
            "rewarded" -> isSameLineItem(fadsKitRepository.getRewardedQueue().lastOrNull(), networkModel)
            else -> true
        }
    }

    fun getWaterFlowStartTime() = waterFlowStartTime.get()

    fun findBannerById(
        liid: Int
    ): LineItemNetworksModel? {
        // Returns the first queued banner with a matching liid, or null when none matches.
        return fadsKitRepository.getBannerQueue().firstOrNull { it.liid.get() == liid }
    }

    fun setCachedTimeRequestTimeOut(
        key: String,
        networkModel: LineItemNetworksModel?,
        cachedTimeRequestTimeOutInMillis: Long
    ) {
        // The value is written to the passed model first and then to the queued model with the
        // same liid, which may be the same object. A null model makes the lookup use liid 0.
        networkModel?.analytics?.cachedTimeRequestTimeOutInMillis?.set(
            cachedTimeRequestTimeOutInMillis
        )
        when (key) {
            "banner" -> {
                val bannerNetwork = this.findBannerById(networkModel?.liid?.get() ?: 0)
                bannerNetwork?.analytics?.cachedTimeRequestTimeOutInMillis?.set(
                    cachedTimeRequestTimeOutInMillis
                )
            }
            "interstitial" -> {
                this.getLineItems(key).firstOrNull {
                    it.liid.get() == (networkModel?.liid?.get() ?: 0)
                }?.analytics?.cachedTimeRequestTimeOutInMillis?.set(cachedTimeRequestTimeOutInMillis)
            }
            "rewarded" ->
                this.getLineItems(key).firstOrNull {
                    it.liid.get() == (networkModel?.liid?.get() ?: 0)
                }?.analytics?.cachedTimeRequestTimeOutInMillis?.set(cachedTimeRequestTimeOutInMillis)
        }
    }

    fun clearLineItems(type: String) {
        // An unknown type clears nothing.
        when (type) {
            "banner" -> fadsKitRepository.getBannerQueue().clear()
            "interstitial" -> fadsKitRepository.getInterstitialQueue().clear()
            "rewarded" -> fadsKitRepository.getRewardedQueue().clear()
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        this.isEnabled.set(isEnabled)
    }

    @Synchronized
    fun getRetryDelay() = this.retryDelay

    @Synchronized
    fun setRetryDelay(retryDelay: Float) {
        this.retryDelay = retryDelay
    }

    @Synchronized
    fun setWaterFlowState(waterFlowState: LoadState) {
        this.waterFlowState = waterFlowState
    }

    fun prepareWaterFlow(callback: () -> Unit) {
        // The callback runs only when the state is NONE, which also moves it to PREPARING, or when
        // sorting is already marked done. In every other case the call is dropped silently.
        if (this.getWaterFlowState() == LoadState.NONE) {
            this.setWaterFlowState(LoadState.PREPARING)
            callback.invoke()
        } else if(this.isSortingDone()) {
            callback.invoke()
        }
    }

    fun startExpirationTimer(
        key: String,
        callback: () -> Unit,
        expired: Double
    ) {
        // Delays of 10.0 or more are scheduled, using a delay computed by
        // getBannerStatus().calculateDelay; smaller values schedule nothing. Banners are scheduled
        // but not logged.
        if (expired >= 10.0) {
            taskExecutor.postSerialDelayed(
                callback,
                fadsKitRepository.getBannerStatus().calculateDelay(expired)
            )
            when (key) {
                "interstitial" -> FadsLogger.log(LogMessages.START_TIMER_IF_AD_EXPIRED.text, "interstitial")
                "rewarded" -> FadsLogger.log(LogMessages.START_TIMER_IF_AD_EXPIRED.text, "rewarded")
            }
        }
    }

    fun stopExpirationTimer(
        key: String,
        callback: () -> Unit
    ) {
        // The callback is posted unconditionally through postOnce, and the log line is written
        // only for interstitial and rewarded.
        taskExecutor.postOnce(callback)
        when (key) {
            "interstitial" -> FadsLogger.log(LogMessages.STOP_TIMER_IF_AD_EXPIRED.text, "interstitial")
            "rewarded" -> FadsLogger.log(LogMessages.STOP_TIMER_IF_AD_EXPIRED.text, "rewarded")
        }
    }

    fun createSortAndNotify(
        type: String,
        callbackIsWaterFlowReady: (isReady: Boolean) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ): () -> Unit {
        // Nothing runs until the caller invokes the returned task. Only EMPTY_DATA reports false
        // and marks all networks failed; SORTED and ERROR both report true.
        val sortingTask: () -> Unit = {
            this.sortNetworks(
                type, { state ->
                    when (state) {
                        SortingState.EMPTY_DATA -> {
                            this.notifyAllNetworksFailed(type)
                            callbackIsWaterFlowReady.invoke(false)
                        }
                        else -> {
                            callbackIsWaterFlowReady.invoke(true)
                        }
                    }
                }
                , networkModelLineItems
            )
        }

        return sortingTask
    }

    fun setRequestTimeout(type: String, delay: Long) {
        // Stores the request delay in analytics for the given type; an unknown type is ignored.
        when (type) {
            "banner" -> analyticsUseCase.setBannerDelay(delay)
            "interstitial" -> analyticsUseCase.setInterstitialDelay(delay)
            "rewarded" -> analyticsUseCase.setRewardedDelay(delay)
        }
    }

    fun setStartRequestTimeLineItem(
        key: String,
        networkModel: LineItemNetworksModel?,
        startTimeRequestLineItemInMillis: Long
    ) {
        // Follows the same pattern as setCachedTimeRequestTimeOut. The start time goes on the
        // passed model and on the queued item with the same liid, and the log line is written only
        // for the three known types.
        networkModel?.analytics?.startTimeRequestLineItemInMillis?.set(
            startTimeRequestLineItemInMillis
        )
        when (key) {
            "banner" -> {
                val bannerNetwork = this.findBannerById(networkModel?.liid?.get() ?: 0)
                bannerNetwork?.analytics?.startTimeRequestLineItemInMillis?.set(
                    startTimeRequestLineItemInMillis
                )
                FadsLogger.log(
                    LogMessages.SET_UP_START_REQUEST_TIME_LINE_ITEM.text,
                    key,
                    startTimeRequestLineItemInMillis
                )
            }
            "interstitial" -> {
                this.getLineItems("interstitial").firstOrNull {
                    it.liid.get() == (networkModel?.liid?.get() ?: 0)
                }?.analytics?.startTimeRequestLineItemInMillis?.set(
                    startTimeRequestLineItemInMillis
                )
                FadsLogger.log(
                    LogMessages.SET_UP_START_REQUEST_TIME_LINE_ITEM.text,
                    key,
                    startTimeRequestLineItemInMillis
                )
            }
            "rewarded" -> {
                this.getLineItems("rewarded").firstOrNull {
                    it.liid.get() == (networkModel?.liid?.get() ?: 0)
                }?.analytics?.startTimeRequestLineItemInMillis?.set(
                    startTimeRequestLineItemInMillis
                )
                FadsLogger.log(
                    LogMessages.SET_UP_START_REQUEST_TIME_LINE_ITEM.text,
                    key,
                    startTimeRequestLineItemInMillis
                )
            }
        }
    }

    fun startWaterFlowTimer(key: String, timeInMillis: Long) {
        // Records the start time per type, but the log line below is written for any key,
        // including unknown ones.
        when (key) {
            "banner" -> analyticsUseCase.setBannerStartTimeWaterFlow(timeInMillis)
            "interstitial" -> analyticsUseCase.setInterstitialStartTimeWaterFlow(timeInMillis)
            "rewarded" -> analyticsUseCase.setRewardedStartTimeWaterFlow(timeInMillis)
        }
        FadsLogger.log(LogMessages.START_TIME_WATER_FLOW.text, key, timeInMillis)
    }

    fun setWaterFlowStartTime(timeInMillis: Long) {
        waterFlowStartTime.set(timeInMillis)
    }

    @Synchronized
    fun getAdListener(): FAdsKitListener? {
        return fadsKitRepository.getListener()
    }

    fun incrementUserRequestId(key: String) {
        // Only the three exact key strings increment a counter. The log still reports all three
        // counters on every call.
        when (key) {
            "banner_user_request_id" -> fadsKitRepository.incrementBannerUserRequestId()
            "inter_user_request_id" -> fadsKitRepository.incrementInterUserRequestId()
            "rewarded_user_request_id" -> fadsKitRepository.incrementRewardedUserRequestId()
        }

        FadsLogger.log(
            LogMessages.INCREMENT_USER_REQUEST_ID.text,
            fadsKitRepository.getUserRequestId("banner_user_request_id"),
            fadsKitRepository.getUserRequestId("inter_user_request_id"),
            fadsKitRepository.getUserRequestId("rewarded_user_request_id")
        )
    }

    fun setSortingDone(setIsSortingDone: Boolean) {
        isSortingDone.set(setIsSortingDone)
    }

    private fun loadNetwork(type: String, networkModel: LineItemNetworksModel) {
            // Appends to the repository queue for the type; items of an unknown type are dropped.
            when (type) {
                "banner" -> fadsKitRepository.addBannerLineItem(networkModel)
                "interstitial" -> fadsKitRepository.addInterstitialLineItem(networkModel)
                "rewarded" -> fadsKitRepository.addRewardedLineItem(networkModel)
            }
    }

    // A missing or blank last line item (no network name and no liid) counts as a match
    private fun isSameLineItem(lastNetworkModel: LineItemNetworksModel?, networkModel: LineItemNetworksModel?): Boolean {
        // Because && binds tighter than ||, the test reads as "null, or (empty network name and
        // liid 0)".
        return if (lastNetworkModel == null || lastNetworkModel.network.isEmpty() && lastNetworkModel.liid.get() == 0) {
            true
        } else {
            lastNetworkModel == networkModel
        }
    }

    fun resetLineItems(
        type: String,
        callbackReady: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>?
    ) {
        // A null deque skips the per-item reset, but the current line item is still cleared and
        // the callback still runs.
        networkModelLineItems?.forEach { networkModelOriginal ->
            networkModelOriginal.biddingPrice = 0.0
            if (networkModelOriginal.network.contains(FadsMediationNetworkFullNames.PREBID_NETWORK.text) &&
                networkModelOriginal.network.contains("-")
            ) {
                // A name containing both the prebid network name and "-" is cut to the part that
                // JsonUtils.substringBeforeDelimiter returns before "-". If that part is empty,
                // the name is kept.
                val substringBefore = JsonUtils.substringBeforeDelimiter(networkModelOriginal.network, "-")
                if (substringBefore.isNotEmpty()) {
                    networkModelOriginal.network = substringBefore
                }
                FadsLogger.log(LogMessages.CHANGE_NAME_MODEL.text, networkModelOriginal.network)
            }
            networkModelOriginal.clearAnalyticsDomainModel()
            // Every locally set key is removed from the server params, and one log line is written
            // per key.
            if (networkModelOriginal.readLocalLineItemParams().isNotEmpty()) {
                networkModelOriginal.readLocalLineItemParams().forEach {
                    networkModelOriginal.removeModelFromServerLineItemParams(it.key)
                    FadsLogger.log(LogMessages.CLEAR_MODEL_BEFORE_WF.text, type)
                }
            }
            // This runs after the removal loop, because that loop reads the local params to learn
            // which server keys to remove.
            networkModelOriginal.clearLocalLineItemParams()
        }
        when (type) {
            "banner" -> fadsKitRepository.setCurrentBannerLineItem(null)
            "interstitial" -> fadsKitRepository.setCurrentInterstitialLineItem(null)
            "rewarded" -> fadsKitRepository.setCurrentRewardedLineItem(null)
        }
        callbackReady.invoke()
    }

    private fun compareByRevenue(
        lineItem1: LineItemNetworksModel,
        lineItem2: LineItemNetworksModel,
    ): Int {
        // The effective price is the bid when it is strictly above the order revenue; otherwise it
        // is the order revenue if that is positive, and otherwise the plain revenue. Example: bid
        // 1.0, order revenue 0 and revenue 4.0 give 1.0, not 4.0.
        val priceNetworkModel1 = if (lineItem1.biddingPrice > lineItem1.orderRevenue) {
            lineItem1.biddingPrice
        } else {
            if (lineItem1.orderRevenue > 0) lineItem1.orderRevenue else lineItem1.revenue
        }

        val priceNetworkModel2 = if (lineItem2.biddingPrice > lineItem2.orderRevenue) {
            lineItem2.biddingPrice
        } else {
            if (lineItem2.orderRevenue > 0) lineItem2.orderRevenue else lineItem2.revenue
        }

        // The higher price returns -1, so the sort order is descending.
        return if (priceNetworkModel1 > priceNetworkModel2) {
            -1
        } else {
            if (priceNetworkModel1 < priceNetworkModel2) {
                1
            } else {
                0
            }
        }
    }

    fun setStartTimeRequestBid(
        startTimeRequestBidInMillis: Long,
        modelLineItem: LineItemNetworksModel,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Sets the bid start time on the given model and on the first item in the given deque with
        // the same liid.
        modelLineItem.analytics.startTimeRequestBidInMillis.set(startTimeRequestBidInMillis)
        networkModelLineItems.firstOrNull {
            it.liid.get() == modelLineItem.liid.get()
        }?.analytics?.startTimeRequestBidInMillis?.set(startTimeRequestBidInMillis)
    }

}
