/*
 * Runs the rewarded-ad waterfall: it picks the highest-priced line item through the network
 * selector, initializes that network's SDK when needed, fetches bidding data, builds a custom
 * rewarded adapter and loads it under a delay timer. Network results come back through one lazily
 * created RewardedStateListener, whose onStateChanged dispatches on the loading state to handlers
 * for loaded, impression, completed, closed, clicked, play error, failure and timer failure. Most
 * handlers update the shared WaterFallController state (LoadState, enabled, finished and sorting
 * flags) and then call handleWaterFlowResult. That call either schedules a restart timer after all
 * networks failed or restarts at once through setVisibilityCallback and onThrowState. The adapter
 * reference and cachedTime are shared between callbacks and tasks posted to AdScheduler.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.bidding.BiddingCallbacks
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.BooleanListener
import com.almedex.fadskit.banner.util.RewardedStateListener
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.network.selection.NetworkSelector
import com.almedex.fadskit.sdk.factories.FadsCustomEventRewardedAdapterFactory
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements AdStateController for rewarded ads by coordinating the waterfall controller, timers,
 * bidding, analytics and the repository that holds rewarded state and settings.
 */
internal class RewardedWaterFlow(
    private val baseWaterFlowUseCase: WaterFallController,
    private val adScheduler: AdScheduler,
    private val analyticsUseCase: ParamsProvider,
    private val biddingUseCase: BiddingCallbacks,
    private val findModelWithMaxPriceUseCase: NetworkSelector,
    private val fadsKitRepository: AdsStateContract,
    private val timersManagerWaterFlow: AdTimer,
    private val localParamsFactory: AdRequestParams,
) : AdStateController {

    /**
     * Adapter for the line item now loading or shown. startBidding replaces it, and
     * setWaterFlowStatus invalidates it and sets it to null. The show path calls show only when it
     * is non-null.
     */
    private var rewardedAdapter: FadsCustomEventRewardedAdapter? = null
    /**
     * Assigned once in init, then registered with the repository by onSuperState and onStateCase.
     */
    private var waterFlowListener: BooleanListener? = null
    /**
     * Lazy, so the same listener instance is handed to the repository by both onFinal and
     * onThisState.
     */
    private val stateCallback: RewardedStateListener by lazy { getRewardedStateCallbackInstance() }
    /**
     * Written on close and on expiry from callbacks and read by isConstant; AtomicLong keeps each
     * read and write atomic across threads.
     */
    private val cachedTime: AtomicLong = AtomicLong()
    /**
     * A single stored lambda, so onFailed() passes stopExpirationTimer the same reference that
     * onLoaded passed to startExpirationTimer.
     */
    private val requestExpiredCallback: () -> Unit = { onRequestExpired() }

    init {
        waterFlowListener = createWaterFlowListener()
    }

    private fun getRewardedStateCallbackInstance(): RewardedStateListener = createRewardedStateCallback()

    /**
     * Shared tail of both failure paths once the last network has failed. It stamps the rewarded
     * set-up time with the current time and sends the ad_rewarded_failed and waterfall_failed
     * events.
     */
    private fun onWaterFlowFailed() {
        val currentTime = fadsKitRepository.getBannerStatus().now()
        baseWaterFlowUseCase.setSetUpTime("rewarded", currentTime)
        baseWaterFlowUseCase.sendEvent("ad_rewarded_failed", analyticsUseCase.getIfParams())
        baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "waterfall_failed", null)
    }

    /**
     * Restarts only if four checks pass: the restart is allowed, the delay timer is idle, the SDK
     * is not ready, and the waterflow is not completed. The restart is allowed unless the
     * waterflow is both static and enabled. For example, static with enabled false allows a
     * restart, while static with enabled true blocks it. When a restart goes ahead, the sorting
     * flag is cleared and onThrowState runs only if setVisibilityCallback reports true.
     */
    private fun restartWaterFlow() {
        val isWaterFlowRestartEnabled = !(baseWaterFlowUseCase.isStaticWaterFlow() && baseWaterFlowUseCase.isEnabled())
        // Evaluated once below. When rewarded is enabled in config and the waterflow is static,
        // the sorting flag is set to true even if no restart follows.
        fun isFinishedAndReady() = isClassLoaded() && baseWaterFlowUseCase.isStaticWaterFlow()
        if (isFinishedAndReady()) {
            baseWaterFlowUseCase.setSortingDone(true)
            FadsLogger.log(LogMessages.REWARDED_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text, baseWaterFlowUseCase.isSortingDone())
        }
        FadsLogger.log(
            LogMessages.REWARDED_WATER_FLOW_BEFORE_RESTART.text, fadsKitRepository.getRewardedState(),
            timersManagerWaterFlow.isDelayIdle(), isWaterFlowRestartEnabled
        )
        val canStartWaterFlowRestart =
            isWaterFlowRestartEnabled && timersManagerWaterFlow.isDelayIdle() && !isReadyState() && !isPausedState()
        if (!canStartWaterFlowRestart) return
        baseWaterFlowUseCase.setSortingDone(false)
        setVisibilityCallback { isWaterFlowReady ->
            if (isWaterFlowReady) {
                onThrowState()
                FadsLogger.log(LogMessages.REWARDED_WATER_FLOW_RESTART.text, isWaterFlowReady)
            }
        }
    }

    /**
     * The setting is in seconds and is scaled to milliseconds, so 10 gives 10000. A missing
     * setting or value gives 6000.
     */
    private fun getRewardedTimeOutForShow() =
        fadsKitRepository.getSettings()?.rewardedTimeOutForRequestToShowActivity?.get()?.times(1000) ?: 6000L

    /**
     * Used when the show timer fires. Pending scheduled work is cleared before FAILED is pushed to
     * the banner config's state listener.
     */
    private fun onCustomLoadingFailed() {
        adScheduler.clear()
        fadsKitRepository.getBannerConfig().onStateChanged(
            RewardedState(loadingState = RewardedLoadingState.FAILED)
        )
        FadsLogger.log(LogMessages.REWARDED_CUSTOM_LOADING_ERROR.text, LoadingState.FAILED)
    }

    /**
     * Empties the rewarded line-item list and resets the state to NONE, so the next request starts
     * from an empty waterfall.
     */
    private fun disableRewarded() {
        baseWaterFlowUseCase.getLineItems("rewarded").clear()
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        FadsLogger.log(LogMessages.REWARDED_DISABLED.text, baseWaterFlowUseCase.getWaterFlowState())
    }

    /**
     * Synchronized on this instance because callbacks and timers from several threads reach it.
     * After ALL_NETWORKS_FAILED it waits getWaterFlowTimeout, then cancels the delay timer and
     * sets NONE before restarting. Because of NONE, a later call takes the else branch. Every
     * other state goes straight to restartWaterFlow, which can still decline.
     */
    @Synchronized
    private fun handleWaterFlowResult() {
        when (baseWaterFlowUseCase.getWaterFlowState()) {
            LoadState.ALL_NETWORKS_FAILED -> timersManagerWaterFlow.startRestartTimer(
                {
                    timersManagerWaterFlow.cancelDelayTimer()
                    baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
                    restartWaterFlow()
                },
                getWaterFlowTimeout(),
                LogMessages.REWARDED_ALL_NETWORKS_FAILED_IN_WATER_FLOW
            )
            else -> restartWaterFlow()
        }
    }

    /**
     * If the existing adapter already holds a ready ad, it re-registers the state callback, pauses
     * the waterflow and marks it LOADED, so setPausedState does not treat a load as in progress.
     */
    private fun checkCachedAdLoaded() {
        if (rewardedAdapter?.isRewardedReady() == true) {
            onFinal()
            baseWaterFlowUseCase.pauseWaterFlow()
            baseWaterFlowUseCase.setWaterFlowState(LoadState.LOADED)
            FadsLogger.log(LogMessages.REWARDED_CHECK_LOADING_CACHE.text, true)
        } else {
            FadsLogger.log(LogMessages.REWARDED_CHECK_LOADING_CACHE.text, false)
        }
    }

    /**
     * Acts only when the finished flag is set and rewarded is disabled in config. It then clears
     * the flag and empties the waterfall through disableRewarded.
     */
    private fun stopTimerIfNeeded() {
        if (baseWaterFlowUseCase.isFinished() && !isClassLoaded()) {
            baseWaterFlowUseCase.setFinished(false)
            disableRewarded()
        }
    }

    /**
     * May yield null when no line item is chosen; onThrowState then falls back to empty network
     * and adapter names.
     */
    private fun getMaxPriceLineItem() =
        findModelWithMaxPriceUseCase.selectNetwork(baseWaterFlowUseCase.getLineItems("rewarded"))

    private fun getRewardedStateCallback(): RewardedStateListener = stateCallback

    /**
     * rewardedRequestTimeOut is in seconds, so 20 becomes 20000 ms before adjustTimeout. A missing
     * value gives 30000. The result is used both as the restart delay and as the per-request delay
     * timer duration.
     */
    private fun getWaterFlowTimeout(): Long {
        return baseWaterFlowUseCase.adjustTimeout(fadsKitRepository.getSettings()?.rewardedRequestTimeOut?.times(1000)?.toLong() ?: 30000L)
    }

    /**
     * Runs on TIMER_FAILED. The current line item is read before the waterflow is resumed and
     * released, because it decides the branch below. For the last network, the restart work runs
     * inside the reportDelayFailed callback after the enabled flag is set again. For any other
     * network it runs at once. The ad listener is told false on both branches.
     */
    private fun onLoadingFailed() {
        setLoadingState(RewardedLoadingState.FAILED)
        val rewardedLastLineItem = fadsKitRepository.getCurrentRewardedLineItem()
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        if (baseWaterFlowUseCase.isLastNetwork("rewarded", rewardedLastLineItem)) {
            findModelWithMaxPriceUseCase.reportDelayFailed(
                { waterFallFailedDates ->
                    onWaterFlowFailed()
                    baseWaterFlowUseCase.setEnabled(true)
                    baseWaterFlowUseCase.handleFailedDelays(waterFallFailedDates)
                    stopTimerIfNeeded()
                    handleWaterFlowResult()
                },
                baseWaterFlowUseCase.getLineItems("rewarded")
            )
        } else {
            stopTimerIfNeeded()
            handleWaterFlowResult()
        }
        baseWaterFlowUseCase.getAdListener()?.FAdsRewardedReady(false)
    }

    /**
     * An existing ALL_NETWORKS_FAILED state is kept so that handleWaterFlowResult still takes the
     * delayed-restart branch. Any other state becomes ERROR.
     */
    private fun onPlayError(state: RewardedState) {
        setLoadingState(state.loadingState)
        stopTimerIfNeeded()
        if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
            baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
        }
        baseWaterFlowUseCase.releaseWaterFlow()
        handleWaterFlowResult()
    }

    /**
     * Sets the finished flag to true only while the state is PREPARING or STARTED, and to false
     * otherwise. stopTimerIfNeeded and the waterflow listener read that flag later.
     */
    private fun waitForLoadingEnd() {
        FadsLogger.log(LogMessages.REWARDED_IF_NEED_WAIT_END_OF_LOADING.text, baseWaterFlowUseCase.getWaterFlowState())
        val finished =
            baseWaterFlowUseCase.getWaterFlowState() == LoadState.PREPARING ||
                    baseWaterFlowUseCase.getWaterFlowState() == LoadState.STARTED
        if (finished) {
            baseWaterFlowUseCase.setFinished(true)
        } else {
            baseWaterFlowUseCase.setFinished(false)
        }
    }

    /**
     * On true, it registers the state callback and prepares the waterflow, whose completion calls
     * handleWaterFlowResult. On false, it disables rewarded unless the finished flag is set.
     */
    private fun createWaterFlowListener(): BooleanListener {
        return object : BooleanListener {
            override fun onValueChanged(new: Boolean) {
                if (new) {
                    onFinal()
                    onStateIf()
                } else if (!baseWaterFlowUseCase.isFinished()) {
                    disableRewarded()
                }
            }
        }
    }

    /**
     * Every callback stops the rewarded request timeout before dispatch, including clicks and
     * closes. States not listed below are ignored.
     */
    private fun createRewardedStateCallback(): RewardedStateListener {
        return object : RewardedStateListener {
            override fun onStateChanged(state: RewardedState) {
                timersManagerWaterFlow.stopRequestTimeout(
                    "rewarded",
                    LogMessages.REWARDED_NETWORK_CALLBACK
                )
                when (state.loadingState) {
                    RewardedLoadingState.LOADED -> onLoaded(state)
                    RewardedLoadingState.STARTED -> onImpression(state)
                    RewardedLoadingState.COMPLETED -> onCompleted(state)
                    RewardedLoadingState.CLOSED -> onClosed(state)
                    RewardedLoadingState.CLICKED -> onClicked(state)
                    RewardedLoadingState.PLAY_ERROR -> onPlayError(state)
                    RewardedLoadingState.FAILED -> onFailed(state)
                    RewardedLoadingState.TIMER_FAILED -> onLoadingFailed()
                    else -> {}
                }
            }
        }
    }

    /**
     * Unlike the other timeouts, this value is passed unscaled to runWithDelay. It is 5000 when
     * settings, rewardedFads or waitBids is missing.
     */
    private fun getWaitBidsTimeout(): Long {
        return fadsKitRepository.getSettings()?.rewardedFads?.waitBids?.toLong()
            ?: 5000L
    }

    /**
     * Marks the waterflow LOADED, sets the enabled flag again so the next request is treated as
     * new, and resets the retry delay. With a current line item, it copies the network's creative
     * id and revenue, stamps both cached times with the same moment, and sends the cache and
     * success events. It then starts the expiration timer using that item's delayExpired and
     * reports the item to bidding. FAdsRewardedReady(true) is sent even when no current line item
     * exists.
     */
    private fun onLoaded(state: RewardedState) {
        val currentTime = fadsKitRepository.getBannerStatus().now()
        baseWaterFlowUseCase.pauseWaterFlow()
        baseWaterFlowUseCase.resumeWaterFlow()
        setLoadingState(state.loadingState)
        baseWaterFlowUseCase.setWaterFlowState(LoadState.LOADED)
        baseWaterFlowUseCase.setEnabled(true)
        baseWaterFlowUseCase.resetRetryDelay()
        baseWaterFlowUseCase.setRequestTimeout("rewarded", currentTime)
        fadsKitRepository.getCurrentRewardedLineItem()?.let {
            it.setUpCreativeIdFromNetwork(state.creativeIdFromNetwork)
            it.setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            it.analytics.cachedTimeRequestInMillis.set(currentTime)
            baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "request_cache", it)
            it.analytics.cachedTimeWaterFallSuccessInMillis.set(currentTime)
            baseWaterFlowUseCase.sendEvent(
                "ad_rewarded_cached",
                analyticsUseCase.getForParamsForModel(it)
            )
            baseWaterFlowUseCase.sendWaterFallEvent(
                "rewarded",
                "waterfall_success",
                null
            )
            baseWaterFlowUseCase.startExpirationTimer("rewarded", requestExpiredCallback, it.delayExpired)
            biddingUseCase.onLineItemClosed(it)
        }
        baseWaterFlowUseCase.getAdListener()?.FAdsRewardedReady(true)
    }

    /**
     * Fired by the expiration timer started in onLoaded. Setting cachedTime here starts the window
     * that isConstant measures. Auto-reload is turned off before the expiry event and the restart.
     */
    private fun onRequestExpired() {
        setLoadingState(RewardedLoadingState.EXPIRED)
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        cachedTime.set(fadsKitRepository.getBannerStatus().now())
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        timersManagerWaterFlow.cancelDelayTimer()
        fadsKitRepository.setRewardedAutoReload(false)
        fadsKitRepository.getCurrentRewardedLineItem()?.let {
            val model: RewardedModel? = fadsKitRepository.getRewarded()
            baseWaterFlowUseCase.sendEvent(
                "ad_rewarded_didexpire",
                analyticsUseCase.getDoParamsWithModel("rewarded", it, model?.rewardPlacement)
            )
        }
        handleWaterFlowResult()
    }

    /**
     * Returns the waterflow-completed flag; a true value blocks restartWaterFlow.
     */
    override fun isPausedState(): Boolean {
        FadsLogger.log(LogMessages.IS_REWARDED_VISIBLE.text, baseWaterFlowUseCase.isWaterFlowCompleted())
        return baseWaterFlowUseCase.isWaterFlowCompleted()
    }

    /**
     * Acts only while isWaterFlowReady is false. Placement and line item are captured before
     * posting, so the events use the values from call time. The show timer is armed before show.
     * If no impression arrives in time, it reports FAILED and sends ad_rewarded_failtoshow;
     * onImpression cancels it through onNewState.
     */
    override fun onFailed() {
        if (!baseWaterFlowUseCase.isWaterFlowReady()) {
            baseWaterFlowUseCase.startWaterFlow()
            fadsKitRepository.setRewardedAutoReload(true)
            timersManagerWaterFlow.resetClosedState()
            val model: RewardedModel? = fadsKitRepository.getRewarded()
            val characteristic: String? = model?.rewardPlacement
            val lineItem = fadsKitRepository.getCurrentRewardedLineItem()
            adScheduler.postBackground {
                timersManagerWaterFlow.startShowTimer(
                    {
                        onNewState()
                        onCustomLoadingFailed()
                        baseWaterFlowUseCase.resumeWaterFlow()
                        baseWaterFlowUseCase.prepareWaterFlow()
                        baseWaterFlowUseCase.releaseWaterFlow()
                        lineItem?.let {
                            baseWaterFlowUseCase.sendEvent(
                                "ad_rewarded_failtoshow",
                                analyticsUseCase.getBreakParams(it, characteristic)
                            )
                        }
                    },
                    getRewardedTimeOutForShow()
                )
                // With no adapter, nothing is shown and only the show timer remains, which ends in
                // the fail-to-show path. Otherwise the expiration timer is stopped before show, so
                // a shown ad does not expire.
                rewardedAdapter?.run {
                    baseWaterFlowUseCase.stopExpirationTimer("rewarded", requestExpiredCallback)
                    lineItem?.let {
                        baseWaterFlowUseCase.sendEvent(
                            "ad_rewarded_show",
                            analyticsUseCase.getCaseParamsForModelId(it, characteristic),
                            3
                        )
                    }
                    setServiceLocator(FadsKitComponent.getActivity())
                    show()
                }
            }
        }
    }

    /**
     * Reads the rewarded-enabled flag from the repository config; several paths use it to decide
     * between loading and disabling.
     */
    override fun isClassLoaded(): Boolean {
        return fadsKitRepository.getConfig().fAdsKitRewardedEnable.get()
    }

    override fun isConstant(): Boolean {
        // The result is true while fewer than timeOut seconds have passed since cachedTime, as
        // computed by DateUtils.formatDuration. cachedTime is set on close and on expiry and
        // starts at 0. For example, with a timeOut of 30 and a close 10 seconds ago, the result is
        // true.
        val timeOut = fadsKitRepository.getSettings()?.delayRewardedInterstitial ?: 5000f
        val currentTimeOut = fadsKitRepository.getBannerStatus().formatDuration(
            fadsKitRepository.getBannerStatus().now() - cachedTime.get()
        ).toFloat()
        return currentTimeOut < timeOut
    }

    /**
     * Hands the shared state callback to the repository through onCallbackResult.
     */
    override fun onFinal() {
        fadsKitRepository.onCallbackResult(getRewardedStateCallback())
    }

    /**
     * Returns the waterflow-ready flag; onFailed() and onTryState act only on it.
     */
    override fun isGotoState(): Boolean {
        FadsLogger.log(LogMessages.IS_REWARDED_SHOW_CLICKED.text, baseWaterFlowUseCase.isWaterFlowReady())
        return baseWaterFlowUseCase.isWaterFlowReady()
    }

    /**
     * Registers the waterflow listener with the repository through setStateListener.
     */
    override fun onSuperState() {
        waterFlowListener?.run { setStateListener(this) }
    }

    /**
     * Registers the same state callback as the repository's load callback; startRequestTimer calls
     * it again on timeout.
     */
    override fun onThisState() {
        fadsKitRepository.setLoadCallback(getRewardedStateCallback())
    }

    /**
     * Synchronized so that two restarts cannot select and load at the same time. If the SDK named
     * by the network's adapterConfigurationName is already initialized, bidding starts at once.
     * Otherwise it starts in the init completion callback.
     */
    @Synchronized
    override fun onThrowState() {
        FadsLogger.log(LogMessages.REWARDED_WATER_FLOW_START.text)
        val lineItem: LineItemNetworksModel? = getMaxPriceLineItem()
        val networkName = lineItem?.network ?: ""
        val networksData = fadsKitRepository.findNetworkData(networkName)
        FadsLogger.log(LogMessages.REWARDED_WATER_FLOW_MAX_NETWORKS.text, lineItem)
        if (baseWaterFlowUseCase.isSdkInitialized(networksData?.adapterConfigurationName ?: "")) {
            startBidding(networksData, lineItem)
        } else {
            baseWaterFlowUseCase.initSdkForModel(lineItem, baseWaterFlowUseCase.createAdapterListener(networksData, lineItem)) {
                startBidding(networksData, lineItem)
            }
        }
    }

    /**
     * Registers the waterflow listener as the repository's error callback.
     */
    override fun onStateCase() {
        waterFlowListener?.run { fadsKitRepository.setErrorCallback(this) }
    }

    /**
     * A true value blocks restartWaterFlow.
     */
    override fun isReadyState(): Boolean = baseWaterFlowUseCase.isSdkReady()

    /**
     * Order matters: checkCachedAdLoaded may switch the state to LOADED before waitForLoadingEnd
     * reads it. For example, with a ready adapter the state becomes LOADED, so finished becomes
     * false. The enabled flag is stored last.
     */
    override fun setPausedState(isVisible: Boolean) {
        checkCachedAdLoaded()
        waitForLoadingEnd()
        fadsKitRepository.setRewardedEnabled(isVisible)
        FadsLogger.log(LogMessages.REWARDED_ENABLE_WATER_FLOW_USE_CASE.text, isVisible)
    }

    /**
     * Called on impression and when the show timer fires; both turn off auto-reload and cancel the
     * show timer.
     */
    override fun onNewState() {
        fadsKitRepository.setRewardedAutoReload(false)
        timersManagerWaterFlow.cancelShowTimer()
    }

    /**
     * When ready, it arms the closed-state timer; onClosed calls resetClosedState on the same
     * timers manager. If the timer fires, the adapter is invalidated first, then the waterflow is
     * prepared, resumed and released, and a restart is attempted.
     */
    override fun onTryState() {
        if (baseWaterFlowUseCase.isWaterFlowReady()) {
            timersManagerWaterFlow.startClosedStateTimer {
                setWaterFlowStatus {
                    baseWaterFlowUseCase.prepareWaterFlow()
                    baseWaterFlowUseCase.resumeWaterFlow()
                    baseWaterFlowUseCase.releaseWaterFlow()
                    handleWaterFlowResult()
                    FadsLogger.log(LogMessages.STOP_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text, "rewarded")
                }
            }
        }
    }

    /**
     * Returns the sorting-done flag that restartWaterFlow sets and clears.
     */
    override fun isPausedFlag(): Boolean = baseWaterFlowUseCase.isSortingDone()

    /**
     * Prepares the waterflow and passes handleWaterFlowResult as the continuation.
     */
    override fun onStateIf() {
        baseWaterFlowUseCase.prepareWaterFlow { handleWaterFlowResult() }
    }

    override fun getControllerState(): LoadState = baseWaterFlowUseCase.getWaterFlowState()


    /**
     * Proceeds if rewarded is enabled or the finished flag is set; otherwise it empties the
     * waterfall and reports false. Work runs on the serial scheduler. After
     * checkOrRequestWaterFlow, a non-empty list sets the start time (later the delay timer
     * duration), sets STARTED, and builds the sort-and-notify callback. The loading flag is set
     * only by a fresh request. Bidding requests then run, and the callback fires after the bids.
     * Otherwise the callback runs at once. A null or empty list reports all networks failed and
     * false.
     */
    override fun setVisibilityCallback(callbackIsWaterFlowReady: (Boolean) -> Unit) {
        if (isClassLoaded() || baseWaterFlowUseCase.isFinished()) {
            FadsLogger.log(LogMessages.REWARDED_ENABLE.text)
            adScheduler.postSerial {
                checkOrRequestWaterFlow {
                    val networkModelLineItems = fadsKitRepository.getRewarded()?.networkModelLineItems
                    if (networkModelLineItems?.isNotEmpty() == true) {
                        baseWaterFlowUseCase.setWaterFlowStartTime(getWaterFlowTimeout())
                        baseWaterFlowUseCase.setWaterFlowState(LoadState.STARTED)
                        val mediationCallback = baseWaterFlowUseCase.createSortAndNotify(
                            "rewarded",
                            callbackIsWaterFlowReady,
                            networkModelLineItems = networkModelLineItems,
                        )
                        if (baseWaterFlowUseCase.isLoading()) {
                            baseWaterFlowUseCase.setLoading(false)
                            biddingUseCase.executeLineItemsRequest(mediationCallback, { networkData, model ->
                                loadWithBiddingAdapter(
                                    networkData = networkData,
                                    lineItemNetworkModel = model,
                                    adsSortedBids = networkModelLineItems,
                                    onAllBidReceived = {
                                        mediationCallback.invoke()
                                    }
                                )
                            }, networkModelLineItems)
                        } else {
                            mediationCallback.invoke()
                        }
                    } else {
                        baseWaterFlowUseCase.notifyAllNetworksFailed("rewarded")
                        callbackIsWaterFlowReady.invoke(false)
                    }
                }
            }
        } else {
            disableRewarded()
            callbackIsWaterFlowReady.invoke(false)
        }
    }

    /**
     * The enabled flag marks a fresh request. It is cleared here, so repeat calls skip straight to
     * onSuccessRequest until onLoaded or a last-network failure sets it again. A fresh request
     * sets the loading flag, increments the user request id, sends ad_rewarded_request, starts the
     * waterflow timer, and resets line items with onSuccessRequest as the continuation.
     */
    private fun checkOrRequestWaterFlow(
        onSuccessRequest: () -> Unit,
    ) {
        if (baseWaterFlowUseCase.isEnabled()) {
            baseWaterFlowUseCase.setEnabled(false)
            baseWaterFlowUseCase.setLoading(true)
            baseWaterFlowUseCase.incrementUserRequestId("rewarded_user_request_id")
            baseWaterFlowUseCase.sendEvent("ad_rewarded_request", analyticsUseCase.getCaseParams())
            baseWaterFlowUseCase.startWaterFlowTimer("rewarded", fadsKitRepository.getBannerStatus().now())
            val networkModelLineItems = fadsKitRepository.getRewarded()?.networkModelLineItems
            baseWaterFlowUseCase.resetLineItems("rewarded", onSuccessRequest, networkModelLineItems)
        } else {
            onSuccessRequest.invoke()
        }
    }

    /**
     * Passes the listener to the repository's onErrorResult.
     */
    override fun setStateListener(listener: BooleanListener) {
        fadsKitRepository.onErrorResult(listener)
    }


    /**
     * Builds bid JSON only when a line item is present, merges it with the local parameters, and
     * lets the factory pick the adapter by name. The result can be null.
     */
    private fun createAdapter(
        adapterName: String,
        lineItem: LineItemNetworksModel?,
        biddingDataModel: BiddingDataModel?,
        serverLineItemParams: Map<String, String>,
    ): FadsCustomEventRewardedAdapter? {
        val jsonObject: JSONObject? = lineItem?.let { biddingUseCase.buildLineItemJson(it) }
        val localCustomEventParams: Map<String, Any> = localParamsFactory.buildLineItemParams(
            userId = fadsKitRepository.getInterstitialUnitId(),
            customBid = jsonObject,
            bidData = biddingDataModel,
            lineItem = lineItem,
        )
        val rewardedAdapter = FadsCustomEventRewardedAdapterFactory.create(
            adapterName, localCustomEventParams, serverLineItemParams
        )
        return rewardedAdapter
    }

    /**
     * Synchronized so that state writes from different callbacks do not interleave.
     */
    @Synchronized
    private fun setLoadingState(state: RewardedLoadingState){
        fadsKitRepository.setRewardedState(state)
    }

    /**
     * The delay timer uses the waterflow start time stored in setVisibilityCallback. On firing, it
     * records the timeout time, sends events, re-registers the load callback and clears the ready
     * callback. It then invalidates the adapter and pushes TIMER_FAILED, the state that
     * onStateChanged maps to onLoadingFailed.
     */
    private fun startRequestTimer(lineItem: LineItemNetworksModel?) {
        timersManagerWaterFlow.startDelayTimer(
            lineItem,
            {
                baseWaterFlowUseCase.setCachedTimeRequestTimeOut("rewarded", lineItem, fadsKitRepository.getBannerStatus().now())
                baseWaterFlowUseCase.sendEvent(
                    "ad_rewarded_request_timeout",
                    analyticsUseCase.getTryParamsForModel(lineItem)
                )
                baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "request_timeout", lineItem)
                onThisState()
                baseWaterFlowUseCase.clearReadyCallback()
                setWaterFlowStatus {
                    onFinal()
                    fadsKitRepository.getBannerConfig().onStateChanged(
                        RewardedState(
                            loadingState = RewardedLoadingState.TIMER_FAILED,
                            errorMessage = LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED
                        )
                    )
                }
            }, baseWaterFlowUseCase.getWaterFlowStartTime(),
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_REWARDED_FINISHED
        )
        FadsLogger.log(LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_REWARDED.text,
            lineItem, baseWaterFlowUseCase.getWaterFlowStartTime())
    }

    /**
     * Bidding values are added to the line item before the adapter is built on the background
     * scheduler. The request timer starts before loadCustomRewarded, so a load that never calls
     * back still ends through the timer.
     */
    private fun startBidding(
        networkData: NetworksDataNames?,
        lineItemNetworkModel: LineItemNetworksModel?
    ) {
        biddingUseCase.fetchBiddingData(lineItemNetworkModel) { dto ->
            lineItemNetworkModel?.addNewLocalLineItemParams(
                biddingUseCase.createBiddingValues(
                    lineItemNetworkModel,
                    networkData
                )
            )
            adScheduler.postBackground {
                rewardedAdapter = createAdapter(
                    adapterName = networkData?.rewardedAdapterName.orEmpty(),
                    lineItem = lineItemNetworkModel,
                    biddingDataModel = dto,
                    serverLineItemParams = lineItemNetworkModel?.readServerLineItemParams().orEmpty()
                )
                baseWaterFlowUseCase.setStartRequestTimeLineItem(
                    "rewarded",
                    lineItemNetworkModel, fadsKitRepository.getBannerStatus().now()
                )
                startRequestTimer(lineItemNetworkModel)
                rewardedAdapter?.loadCustomRewarded()
            }
        }
    }

    /**
     * Builds an adapter without bidding data, stamps the bid start time, and starts loadBidding.
     * After the wait-bids delay, it resets bidding state and cache, reloads line items,
     * invalidates this adapter and calls onAllBidReceived. Setting the captured local to null
     * affects only this closure and not rewardedAdapter.
     */
    private fun loadWithBiddingAdapter(
        networkData: NetworksDataNames?,
        lineItemNetworkModel: LineItemNetworksModel,
        adsSortedBids: LinkedBlockingDeque<LineItemNetworksModel>,
        onAllBidReceived: () -> Unit,
    ) {
        adScheduler.postBackground {
            var adapter: FadsCustomEventRewardedAdapter? = createAdapter(
                adapterName = networkData?.rewardedAdapterName.orEmpty(),
                lineItem = lineItemNetworkModel,
                biddingDataModel = null,
                serverLineItemParams = lineItemNetworkModel.readServerLineItemParams()
            )
            val setStartTimeRequestBid = fadsKitRepository.getBannerStatus().now()
            baseWaterFlowUseCase.setStartTimeRequestBid(
                setStartTimeRequestBid, lineItemNetworkModel, adsSortedBids
            )
            biddingUseCase.runWithDelay({
                adScheduler.postBackground {
                    biddingUseCase.resetState()
                    biddingUseCase.resetCache()
                    biddingUseCase.loadLineItems(adsSortedBids)
                    adapter?.onInvalidateBidding()
                    adapter = null
                    onAllBidReceived.invoke()
                }
            }, getWaitBidsTimeout())
            adapter?.let {
                biddingUseCase.onRewardedAdapterCreated(
                    lineItemNetworkModel,
                    it
                )
                it.loadBidding()
            }
        }
    }

    // Invalidates the current adapter, if there is one, and then runs onDone once.
    private fun setWaterFlowStatus(onDone: () -> Unit) {
        adScheduler.postBackground {
            val adapter = rewardedAdapter
            if (adapter != null) {
                adapter.onInvalidate()
                rewardedAdapter = null
                onDone()
            } else {
                onDone()
            }
        }
        // Runs right after posting, so the logged adapter may be one the background task has not
        // yet cleared.
        FadsLogger.log(LogMessages.REWARDED_CLEAR_LISTENER_SERVICE_LOCATOR.text, fadsKitRepository.getRewardedState(),
            baseWaterFlowUseCase.getWaterFlowState(), rewardedAdapter)
    }

    /**
     * Records CLICKED and, when a current line item exists, sends the click event with the
     * rewarded placement plus a waterfall click event.
     */
    private fun onClicked(state: RewardedState) {
        setLoadingState(state.loadingState)
        fadsKitRepository.getCurrentRewardedLineItem()?.let {
            val model: RewardedModel? = fadsKitRepository.getRewarded()
            baseWaterFlowUseCase.sendEvent(
                "ad_rewarded_click",
                analyticsUseCase.getElseParams(it, model?.rewardPlacement),
                3
            )
            baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "click", it)
        }
    }

    /**
     * NONE is set first, so handleWaterFlowResult takes the immediate-restart branch. The close
     * time goes into cachedTime for isConstant. Delay and closed-state timers are cleared, and
     * auto-reload is turned off before the restart.
     */
    private fun onClosed(state: RewardedState) {
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        setLoadingState(state.loadingState)
        cachedTime.set(fadsKitRepository.getBannerStatus().now())
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        stopTimerIfNeeded()
        timersManagerWaterFlow.cancelDelayTimer()
        timersManagerWaterFlow.resetClosedState()
        baseWaterFlowUseCase.prepareWaterFlow()
        fadsKitRepository.setRewardedAutoReload(false)
        handleWaterFlowResult()
    }

    /**
     * The time is captured before posting, so the fail timestamp reflects when the callback
     * arrived. The remaining steps run only after the adapter is invalidated. Unlike
     * onLoadingFailed, handleWaterFlowResult runs outside the reportDelayFailed callback.
     */
    private fun onFailed(state: RewardedState) {
        val currentTime = fadsKitRepository.getBannerStatus().now()
        setLoadingState(state.loadingState)
        setWaterFlowStatus {
            val lineItem: LineItemNetworksModel? = fadsKitRepository.getCurrentRewardedLineItem()
            baseWaterFlowUseCase.resumeWaterFlow()
            baseWaterFlowUseCase.releaseWaterFlow()
            stopTimerIfNeeded()
            if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
            }
            lineItem?.let {
                it.analytics.cachedTimeRequestFailInMillis.set(currentTime)
                baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "request_fail", it)
            }
            if (baseWaterFlowUseCase.isLastNetwork("rewarded", lineItem)) {
                findModelWithMaxPriceUseCase.reportDelayFailed(
                    { waterFallFailedDates ->
                        onWaterFlowFailed()
                        baseWaterFlowUseCase.setEnabled(true)
                        baseWaterFlowUseCase.handleFailedDelays(waterFallFailedDates)
                    },
                    baseWaterFlowUseCase.getLineItems("rewarded")
                )
            }
            handleWaterFlowResult()
            baseWaterFlowUseCase.getAdListener()?.FAdsRewardedReady(false)
        }
    }

    /**
     * Records COMPLETED, may empty the waterfall when rewarded is disabled and the finished flag
     * is set, sends the reward event, and then tells the ad listener to grant the reward.
     */
    private fun onCompleted(state: RewardedState) {
        setLoadingState(state.loadingState)
        stopTimerIfNeeded()
        fadsKitRepository.getCurrentRewardedLineItem()?.let {
            val model: RewardedModel? = fadsKitRepository.getRewarded()
            baseWaterFlowUseCase.sendEvent(
                "ad_rewarded_shouldreward",
                analyticsUseCase.getNewParamsForModelId(it, model?.rewardPlacement)
            )
        }
        baseWaterFlowUseCase.getAdListener()?.FAdsShouldReward()
    }

    /**
     * Cancels the show timer through onNewState so the fail-to-show path cannot fire, and cancels
     * the controller's timers before sending the impression events.
     */
    private fun onImpression(state: RewardedState) {
        setLoadingState(state.loadingState)
        onNewState()
        baseWaterFlowUseCase.cancelTimers()
        fadsKitRepository.getCurrentRewardedLineItem()?.run {
            val model: RewardedModel? = fadsKitRepository.getRewarded()
            baseWaterFlowUseCase.sendEvent(
                "ad_rewarded_impression",
                analyticsUseCase.getForParamsForModelId(this, model?.rewardPlacement),
                3
            )
            baseWaterFlowUseCase.sendWaterFallEvent("rewarded", "impression", this)
        }
    }
}
