/*
 * Runs the interstitial ad water flow. It picks the highest-priced line item, gets bids for it,
 * builds and loads an adapter, shows the ad on request, and reacts to network state callbacks by
 * restarting or stopping the flow. A round begins in setVisibilityListener, which sets up and
 * sorts line items and may go through bidding first. onSuperCalled then initializes the network
 * SDK if needed and requests bids, and requestBids, createAdapter and loadAdapter build and load
 * the adapter. Every later network state reaches the shared networkListener, which dispatches it
 * to handlers such as onLoaded, onDismissed, onRequestFailed and onNetworkFailed. Most handlers
 * end in handleWaterFlowResult, which either waits on a restart timer or checks whether a new
 * round may start. Shared state lives in interstitialAdapter, lastRequestTime and flags kept by
 * the controller and repository, and much of the work is posted to taskExecutor, so it runs after
 * the call that schedules it.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.bidding.BiddingCallbacks
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.network.selection.NetworkSelector
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.InterstitialStateListener
import com.almedex.fadskit.banner.util.ReadyCallback
import com.almedex.fadskit.sdk.factories.FadsCustomEventInterstitialAdapterFactory
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements AdStatusListener for the interstitial format. Every collaborator is injected, and
 * "interstitial" is passed as the format key to the controller, timer and event calls.
 */
internal class InterstitialWaterFlow constructor(
    private val taskExecutor: AdScheduler,
    private val baseWaterFlowUseCase: WaterFallController,
    private val analyticsUseCase: ParamsProvider,
    private val biddingUseCase: BiddingCallbacks,
    private val findModelWithMaxPriceUseCase: NetworkSelector,
    private val fadsKitRepository: AdsStateContract,
    private val timersManagerWaterFlow: AdTimer,
    private val localParamsFactory: AdRequestParams
) : AdStatusListener {

    /**
     * Holds the adapter last built by createAdapter, including the one built for bidding.
     * isConstant, onClassLoaded and checkLoadingCache read it, and only clearAdapter sets it back
     * to null.
     */
    private var interstitialAdapter: FadsCustomEventInterstitialAdapter? = null

    /**
     * createReadyListener's also block stores the same instance while this initializer runs.
     * onThrow registers it as the banner callback and onReady registers it as the load-result
     * listener.
     */
    private var waterFlowListener: ReadyCallback? = createReadyListener()

    /**
     * This is lazy so that one listener instance is shared by onShowResult in onLoadStarted and
     * setShowCallback in onShown.
     */
    private val networkListener: InterstitialStateListener by lazy {
        createNetworkListener()
    }

    /**
     * The same lambda instance is passed to startExpirationTimer in onLoaded and to
     * stopExpirationTimer in onClassLoaded. When the expiration fires, it runs onLoadingExpired.
     */
    private val waterFlowCallback: () -> Unit = {
        onLoadingExpired()
    }

    /**
     * Set from getBannerStatus().now() when an ad is shown, dismissed or expires, and isFailed
     * measures elapsed time from it. It starts at 0, so before any of those events the elapsed
     * value is now() itself.
     */
    private val lastRequestTime: AtomicLong = AtomicLong()

    /**
     * Returns true while the formatted time since lastRequestTime is below
     * delayInterstitialInterstitial, or below 30000 when there are no settings. Example: with no
     * settings and a formatted value of 12000, 12000 < 30000 gives true.
     */
    override fun isFailed(): Boolean {
        val passedTime = fadsKitRepository.getBannerStatus().formatDuration(
            fadsKitRepository.getBannerStatus().now() - lastRequestTime.get()
        ).toFloat()
        return passedTime < (fadsKitRepository.getSettings()?.delayInterstitialInterstitial ?: 30000f)
    }

    /**
     * Does nothing once a show has been clicked. Otherwise it starts the water flow, sets rewarded
     * auto-reload, resets the closed state, then arms a show timer on the idle queue and shows the
     * current adapter.
     */
    override fun onClassLoaded() {
        if (!baseWaterFlowUseCase.isShowClicked()) {
            baseWaterFlowUseCase.startWaterFlow()
            fadsKitRepository.setRewardedAutoReload(true)
            timersManagerWaterFlow.resetClosedState()
            // The model, placement and line item are read before posting, so the failure event and
            // the show event both use the values from the moment of the call.
            val interstitialModel = fadsKitRepository.getInterstitial()
            val placement = interstitialModel?.interPlacement
            val modelLineItem = fadsKitRepository.getCurrentInterstitialLineItem()
            // The timer is armed before showInterstitial, so a show that never reports back runs
            // the failure branch after computeShowActivityTimeout (6000 by default).
            taskExecutor.postIdle {
                // Fails the show if the ad does not report back in time
                timersManagerWaterFlow.startShowTimer(
                    {
                        // onRequested cancels this same show timer and clears auto-reload.
                        // onAllNetworksFailed drops queued executor tasks and pushes a FAILED
                        // state. The controller is then resumed, prepared and released, and a
                        // failtoshow event is sent if a line item was known.
                        onRequested()
                        onAllNetworksFailed()
                        baseWaterFlowUseCase.resumeWaterFlow()
                        baseWaterFlowUseCase.prepareWaterFlow()
                        baseWaterFlowUseCase.releaseWaterFlow()
                        modelLineItem?.let {
                            val params = analyticsUseCase.getThisParams(it, placement)
                            baseWaterFlowUseCase.sendEvent("ad_interstitial_failtoshow", params)
                        }
                    }, computeShowActivityTimeout()
                )

                // Copied to a local because the mutable field cannot be smart-cast. With no
                // adapter nothing is shown, and only the show timer remains armed.
                val adapter = interstitialAdapter

                if (adapter != null) {
                    // Stopping the expiration armed in onLoaded keeps onLoadingExpired from
                    // running for an ad that is being shown.
                    baseWaterFlowUseCase.stopExpirationTimer("interstitial", waterFlowCallback)
                    modelLineItem?.let {
                        val params = analyticsUseCase.getCatchParams(it, placement)
                        baseWaterFlowUseCase.sendEvent("ad_interstitial_show", params, 3)
                    }
                    // The banner config is set as service locator again before showing, just as
                    // loadAdapter does before loading.
                    adapter.setServiceLocator(fadsKitRepository.getBannerConfig())
                    adapter.showInterstitial()
                }
            }
        }
    }

    /**
     * True when the controller reports the SDK ready or the current adapter reports a loaded ad.
     * startWaterFlowIfAllowed starts no new round while this is true.
     */
    override fun isConstant(): Boolean {
        if (baseWaterFlowUseCase.isSdkReady()) {
            return true
        }
        val adapter = interstitialAdapter
        return adapter != null && adapter.interstitialLoadedStateLoaded()
    }

    /**
     * Logs and returns the controller's completed flag. startWaterFlowIfAllowed starts a round
     * only when this is false.
     */
    override fun isFinal(): Boolean {
        FadsLogger.log(
            LogMessages.IS_INTERSTITIAL_VISIBLE.text,
            baseWaterFlowUseCase.isWaterFlowCompleted()
        )
        return baseWaterFlowUseCase.isWaterFlowCompleted()
    }

    /**
     * Returns the show-clicked flag. The same flag makes onClassLoaded skip showing and lets onTry
     * arm the closed-state timer.
     */
    override fun isReadyFlag(): Boolean {
        FadsLogger.log(
            LogMessages.IS_INTERSTITIAL_SHOW_CLICKED.text,
            baseWaterFlowUseCase.isShowClicked()
        )
        return baseWaterFlowUseCase.isShowClicked()
    }

    /**
     * Synchronized, so only one thread at a time selects the top line item and begins its request.
     * Bids are requested at once when that network's SDK is initialized. Otherwise the SDK is
     * initialized first, and its completion callback requests bids.
     */
    @Synchronized
    override fun onSuperCalled() {
        FadsLogger.log(LogMessages.INTERSTITIAL_WATER_FLOW_START.text)
        val maxPriceLineItem = findMaxPriceLineItem()
        val network = maxPriceLineItem?.network ?: ""
        fadsKitRepository.findNetworkDataByKey(network).let { adapterName ->
            FadsLogger.log(LogMessages.INTERSTITIAL_WATER_FLOW_MAX_NETWORKS.text, maxPriceLineItem)
            val sdkInitialized = baseWaterFlowUseCase.isSdkInitialized(
                adapterName?.adapterConfigurationName ?: ""
            )
            if (sdkInitialized) {
                requestBids(adapterName, maxPriceLineItem)
            } else {
                startRequest(maxPriceLineItem, adapterName) {
                    requestBids(adapterName, maxPriceLineItem)
                }
            }
        }
    }

    /**
     * Registers waterFlowListener as the repository banner callback. With a null listener nothing
     * is registered.
     */
    override fun onThrow() {
        val listener = waterFlowListener
        if (listener != null) {
            fadsKitRepository.setBannerCallback(listener)
        }
    }

    /**
     * handleWaterFlowResult runs only through prepareWaterFlow's callback.
     */
    override fun onError() {
        baseWaterFlowUseCase.prepareWaterFlow {
            handleWaterFlowResult()
        }
    }

    /**
     * Order matters here. checkLoadingCache may set the state to LOADED, and
     * checkNeedWaitEndOfLoading then sees that state and clears the finished flag. Test mode is
     * set to the given visibility only after both checks.
     */
    override fun setShowing(visibility: Boolean) {
        checkLoadingCache()
        checkNeedWaitEndOfLoading()
        fadsKitRepository.setTestMode(visibility)
        FadsLogger.log(
            LogMessages.INTERSTITIAL_ENABLE_WATER_FLOW_USE_CASE.text,
            visibility
        )
    }

    /**
     * Registers waterFlowListener through setAdListener. With a null listener nothing is
     * registered.
     */
    override fun onReady() {
        val listener = waterFlowListener
        if (listener != null) {
            setAdListener(listener)
        }
    }

    /**
     * Returns the sorting-done flag. startWaterFlowIfAllowed sets it true when isPaused() holds
     * and a request without timer is needed, and sets it false just before starting a round.
     */
    override fun isTimeout(): Boolean = baseWaterFlowUseCase.isSortingDone()

    /**
     * Called on impression and from the show-timer failure branch. In both cases it clears
     * auto-reload and cancels the show timer.
     */
    override fun onRequested() {
        fadsKitRepository.setRewardedAutoReload(false)
        timersManagerWaterFlow.cancelShowTimer()
    }

    /**
     * Registers the shared networkListener as show callback. startRequestTimeout calls this when a
     * request times out.
     */
    override fun onShown() {
        fadsKitRepository.setShowCallback(networkListener)
    }

    /**
     * Acts only after a show click. If the closed-state timer fires, the adapter is invalidated
     * and the controller is prepared, resumed and released. handleWaterFlowResult then runs, so a
     * missing close event does not leave the flow stuck.
     */
    override fun onTry() {
        if (baseWaterFlowUseCase.isShowClicked()) {
            timersManagerWaterFlow.startClosedStateTimer {
                clearAdapter {
                    baseWaterFlowUseCase.prepareWaterFlow()
                    baseWaterFlowUseCase.resumeWaterFlow()
                    baseWaterFlowUseCase.releaseWaterFlow()
                    handleWaterFlowResult()
                    FadsLogger.log(
                        LogMessages.STOP_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text,
                        "interstitial"
                    )
                }
            }
        }
    }

    /**
     * Reads fAdsKitInterstitialEnable. When true, it lets setVisibilityListener run a round and
     * keeps disableWaterFlowIfNeeded from disabling.
     */
    override fun isPaused(): Boolean = fadsKitRepository.getConfig().fAdsKitInterstitialEnable.get()

    /**
     * Registers the shared networkListener for show results. checkLoadingCache, the ready listener
     * and the request-timeout path call this.
     */
    override fun onLoadStarted() {
        fadsKitRepository.onShowResult(networkListener)
    }

    /**
     * Synchronized entry for a load round. When isPaused() or the finished flag is true, the work
     * is posted to the serial queue. Otherwise the water flow is disabled and the callback gets
     * false at once.
     */
    @Synchronized
    override fun setVisibilityListener(callbackIsWaterFlowReady: (Boolean) -> Unit) {
        if (isPaused() || baseWaterFlowUseCase.isFinished()) {
            FadsLogger.log(LogMessages.INTERSTITIAL_ENABLE.text)
            taskExecutor.postSerial {
                tryShowInterstitial {
                    val lineItems = fadsKitRepository.getInterstitial()?.networkModelLineItems
                    // A null or empty list of line items reports all networks failed and calls
                    // back false without starting a round.
                    if (lineItems != null && lineItems.isNotEmpty()) {
                        // This start time holds the adjusted request timeout, and
                        // startRequestTimeout later reads it back as the delay of the request
                        // timer.
                        baseWaterFlowUseCase.setWaterFlowStartTime(
                            computeRequestTimeout()
                        )
                        baseWaterFlowUseCase.setWaterFlowState(LoadState.STARTED)
                        val doWaterFlow = baseWaterFlowUseCase.createSortAndNotify(
                            "interstitial",
                            callbackIsWaterFlowReady,
                            lineItems
                        )
                        // Only a pass whose loading flag was set by tryShowInterstitial for a new
                        // request goes through bidding. The flag is cleared first, so later passes
                        // call doWaterFlow directly.
                        if (baseWaterFlowUseCase.isLoading()) {
                            baseWaterFlowUseCase.setLoading(false)
                            // The lambda passed here hands the adapter name and line item it
                            // receives to startBidding, together with doWaterFlow and the same
                            // line items.
                            biddingUseCase.executeLineItemsRequest(
                                doWaterFlow,
                                { adapterName, maxPriceLineItem ->
                                    startBidding(
                                        doWaterFlow,
                                        adapterName,
                                        maxPriceLineItem,
                                        lineItems
                                    )
                                },
                                lineItems
                            )
                        } else {
                            doWaterFlow()
                        }
                    } else {
                        baseWaterFlowUseCase.notifyAllNetworksFailed("interstitial")
                        callbackIsWaterFlowReady(false)
                    }
                }
            }
        } else {
            disableInterstitialWaterFlow()
            callbackIsWaterFlowReady(false)
        }
    }

    /**
     * When the controller is enabled, this opens a new user request. It disables further opens,
     * sets loading, increments the request id, sends the request event and starts the water-flow
     * timer. It then hands function and the current line items to resetLineItems. When the
     * controller is not enabled, function runs at once.
     */
    private fun tryShowInterstitial(function: () -> Unit) {
        if (baseWaterFlowUseCase.isEnabled()) {
            baseWaterFlowUseCase.setEnabled(false)
            baseWaterFlowUseCase.setLoading(true)
            baseWaterFlowUseCase.incrementUserRequestId("inter_user_request_id")
            baseWaterFlowUseCase.sendEvent("ad_interstitial_request", analyticsUseCase.getForParams())
            baseWaterFlowUseCase.startWaterFlowTimer(
                "interstitial",
                fadsKitRepository.getBannerStatus().now()
            )
            val interstitialModel = fadsKitRepository.getInterstitial()
            baseWaterFlowUseCase.resetLineItems(
                "interstitial",
                function,
                interstitialModel?.networkModelLineItems
            )
        } else function()
    }

    /**
     * Fetches bidding data, merges bidding values into the line item's local params, then builds
     * the adapter from a task posted to the idle queue inside another posted task. The request
     * start time and request timeout are set before the adapter loads.
     */
    private fun requestBids(
        adapterName: NetworksDataNames?,
        maxPriceLineItem: LineItemNetworksModel?
    ) {
        biddingUseCase.fetchBiddingData(maxPriceLineItem) { biddingDataModel ->
            maxPriceLineItem?.let {
                // With a null line item no bidding values are merged, and createAdapter gets null,
                // so it uses no line item JSON and an empty server params map.
                it.addNewLocalLineItemParams(
                    biddingUseCase.createBiddingValues(it, adapterName)
                )
            }
            taskExecutor.postIdle {
                taskExecutor.postIdle {
                    val fsPowerAdapter = createAdapter(
                        adapterName?.interstitialAdapterName ?: "",
                        biddingDataModel,
                        maxPriceLineItem
                    )
                    baseWaterFlowUseCase.setStartRequestTimeLineItem(
                        "interstitial",
                        maxPriceLineItem,
                        fadsKitRepository.getBannerStatus().now()
                    )
                    // The timeout is armed before loading, so a network that never answers is cut
                    // off by startRequestTimeout.
                    startRequestTimeout(maxPriceLineItem)
                    loadAdapter(fsPowerAdapter)
                }
            }
        }
    }

    /**
     * Applies selectNetwork to the controller's interstitial line items. As the return type
     * allows, the result may be null.
     */
    private fun findMaxPriceLineItem(): LineItemNetworksModel? {
        return findModelWithMaxPriceUseCase.selectNetwork(baseWaterFlowUseCase.getLineItems("interstitial"))
    }

    /**
     * Initializes the SDK for the line item with an adapter listener built by the controller. In
     * onSuperCalled, the function passed along requests bids.
     */
    private fun startRequest(
        maxPriceLineItem: LineItemNetworksModel?,
        adName: NetworksDataNames?,
        function: () -> Unit
    ) {
        baseWaterFlowUseCase.initSdkForModel(
            maxPriceLineItem,
            baseWaterFlowUseCase.createAdapterListener(adName, maxPriceLineItem),
            function
        )
    }

    /**
     * A null adapter skips loading. Otherwise the service locator is set before loadInterstitial
     * is called with the repository config model.
     */
    private fun loadAdapter(fsPowerAdapter: FadsCustomEventInterstitialAdapter?) {
        fsPowerAdapter?.let {
            it.setServiceLocator(fadsKitRepository.getBannerConfig())
            it.loadInterstitial(fadsKitRepository.getConfigModel())
        }
    }

    /**
     * Passes the listener to the repository's onLoadResult. onReady uses this to register
     * waterFlowListener.
     */
    override fun setAdListener(listener: ReadyCallback) {
        fadsKitRepository.onLoadResult(listener)
    }

    /**
     * Builds bid parameters from the unit id, the rewarded-ready flag, the line item JSON, the
     * bidding data and the line item. The factory then creates the adapter with the server params.
     * The apply block makes every adapter built here, bidding ones included, the current
     * interstitialAdapter.
     */
    private fun createAdapter(
        name: String,
        biddingDataModel: BiddingDataModel?,
        lineItem: LineItemNetworksModel?
    ): FadsCustomEventInterstitialAdapter? {
        val interstitialAdapterName =
            name
        val jsonObject = lineItem?.let {
            biddingUseCase.buildLineItemJson(lineItem)
        }
        val arguments =
            localParamsFactory.buildBidParams(
                fadsKitRepository.getInterstitialUnitId(),
                fadsKitRepository.isRewardedReady(),
                jsonObject,
                biddingDataModel,
                lineItem
            )
        val serverLineItemParams =
            lineItem?.readServerLineItemParams() ?: emptyMap()
        return FadsCustomEventInterstitialAdapterFactory
            .create(
                interstitialAdapterName,
                serverLineItemParams,
                arguments
            ).apply {
                interstitialAdapter = this
            }
    }

    /**
     * On true, it registers the network listener and runs onError, which prepares the controller
     * and then handles the result. On false, it disables the water flow only when the finished
     * flag is not set.
     */
    private fun createReadyListener(): ReadyCallback = object : ReadyCallback {
        override fun onChanged(isReady: Boolean) {
            if (isReady) {
                onLoadStarted()
                onError()
            } else {
                if (!baseWaterFlowUseCase.isFinished()) {
                    disableInterstitialWaterFlow()
                }
            }
        }
    }.also { waterFlowListener = it }

    /**
     * interstitialRequestTimeOut is multiplied by 1000, with 30000 when settings or the value are
     * missing, and then passed through adjustTimeout. Example: a setting of 12 gives 12000 before
     * adjustment.
     */
    private fun computeRequestTimeout(): Long {
        val startFlowTiming = fadsKitRepository.getSettings()?.interstitialRequestTimeOut?.times(1000)
            ?.toLong()
            ?: 30000L
        return baseWaterFlowUseCase.adjustTimeout(startFlowTiming)
    }

    /**
     * Example: a stored value of 4 gives 4000, and a missing value gives 6000.
     */
    private fun computeShowActivityTimeout(): Long {
        val timeOut = fadsKitRepository.getSettings()?.interTimeOutForRequestToShowActivity?.get()
        return if (timeOut == null) 6000L else timeOut * 1000
    }

    private fun createNetworkListener(): InterstitialStateListener =
        object : InterstitialStateListener {
            override fun onStateChanged(state: InterstitialState) {
                // Every state first stops the request timeout, then is dispatched by loading
                // state. States not listed are ignored after that stop.
                timersManagerWaterFlow.stopRequestTimeout(
                    "interstitial",
                    LogMessages.INTERSTITIAL_NETWORK_CALLBACK
                )
                when (state.loadingState) {
                    InterstitialLoadingState.TIMER_FAILED -> onNetworkFailed(state)
                    InterstitialLoadingState.FAILED -> onRequestFailed(state)
                    InterstitialLoadingState.LOADED -> onLoaded(state)
                    InterstitialLoadingState.CLICKED -> onClicked(state)
                    InterstitialLoadingState.DISMISSED -> onDismissed(state)
                    InterstitialLoadingState.IMPRESSION -> onImpression(state)
                    InterstitialLoadingState.SHOWN -> onInterstitialShown(state)
                    else -> {}
                }
            }
        }

    /**
     * Returns the controller's water-flow state. checkNeedWaitEndOfLoading reads this value.
     */
    override fun getLoadState(): LoadState = baseWaterFlowUseCase.getWaterFlowState()

    /**
     * Empties the controller's interstitial line-item deque in place and sets state NONE. Later
     * selection through getLineItems then finds no items.
     */
    private fun disableInterstitialWaterFlow() {
        baseWaterFlowUseCase.getLineItems("interstitial").clear()
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        FadsLogger.log(LogMessages.INTERSTITIAL_DISABLED.text, baseWaterFlowUseCase.getWaterFlowState())
    }

    /**
     * Disables only when the finished flag is set and isPaused() is false. It clears finished
     * first, so it acts once per set of the flag.
     */
    private fun disableWaterFlowIfNeeded() {
        if (baseWaterFlowUseCase.isFinished() && !isPaused()) {
            baseWaterFlowUseCase.setFinished(false)
            disableInterstitialWaterFlow()
        }
    }

    /**
     * isFinished is true unless a request without timer is needed and the controller is enabled.
     * Example: both true gives false, and no round starts. A round starts only when isFinished
     * holds, the delay timer is idle, no ad is ready and the flow is not completed.
     * setVisibilityListener then runs, and a true result leads to onSuperCalled.
     */
    private fun startWaterFlowIfAllowed() {
        val isFinished = !(baseWaterFlowUseCase.isNeedSendRequestWithoutTimer() && baseWaterFlowUseCase.isEnabled())
        if (isPaused() && baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()) {
            baseWaterFlowUseCase.setSortingDone(true)
            FadsLogger.log(
                LogMessages.INTERSTITIAL_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text,
                baseWaterFlowUseCase.isSortingDone()
            )
        }
        FadsLogger.log(
            LogMessages.INTERSTITIAL_WATER_FLOW_START_IF_ALLOWED.text,
            isConstant().not(),
            timersManagerWaterFlow.isDelayIdle(),
            isFinished
        )
        if (isFinished
            && timersManagerWaterFlow.isDelayIdle()
            && isConstant().not()
            && isFinal().not()
        ) {
            baseWaterFlowUseCase.setSortingDone(false)
            setVisibilityListener {
                if (it) {
                    onSuperCalled()
                }
            }
        }
    }

    /**
     * After ALL_NETWORKS_FAILED, the restart waits on a restart timer whose delay is the adjusted
     * request timeout. When it fires, the delay timer is cancelled, the state is reset to NONE and
     * the start check runs. In every other state the check runs at once.
     */
    private fun handleWaterFlowResult() {
        if (baseWaterFlowUseCase.getWaterFlowState() == LoadState.ALL_NETWORKS_FAILED) {
            timersManagerWaterFlow.startRestartTimer(
                {
                    timersManagerWaterFlow.cancelDelayTimer()
                    baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
                    startWaterFlowIfAllowed()
                },
                computeRequestTimeout(),
                LogMessages.INTERSTITIAL_ALL_NETWORKS_FAILED_IN_WATER_FLOW
            )
        } else startWaterFlowIfAllowed()
    }

    /**
     * Arms the delay timer with the water-flow start time as its delay. On expiry it records the
     * timeout time, sends timeout events, registers the show callback and clears the ready
     * callback. After clearing the adapter, it pushes TIMER_FAILED, the state
     * createNetworkListener routes to onNetworkFailed.
     */
    private fun startRequestTimeout(maxPriceLineItem: LineItemNetworksModel?) {
        timersManagerWaterFlow.startDelayTimer(
            maxPriceLineItem,
            {
                baseWaterFlowUseCase.setCachedTimeRequestTimeOut(
                    "interstitial",
                    maxPriceLineItem,
                    fadsKitRepository.getBannerStatus().now()
                )
                baseWaterFlowUseCase.sendEvent(
                    "ad_interstitial_request_timeout",
                    analyticsUseCase.getIfParamsForModel(maxPriceLineItem)
                )
                baseWaterFlowUseCase.sendWaterFallEvent(
                    "interstitial",
                    "request_timeout",
                    maxPriceLineItem
                )
                onShown()
                baseWaterFlowUseCase.clearReadyCallback()
                clearAdapter {
                    onLoadStarted()
                    fadsKitRepository.getBannerConfig().updateState(
                        InterstitialState(
                            loadingState = InterstitialLoadingState.TIMER_FAILED,
                            errorMessage = LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED
                        )
                    )
                }
            },
            baseWaterFlowUseCase.getWaterFlowStartTime(),
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_INTERSTITIAL_FINISHED
        )
        FadsLogger.log(
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_INTERSTITIAL.text,
            maxPriceLineItem,
            baseWaterFlowUseCase.getWaterFlowStartTime()
        )
    }

    /**
     * Runs on the idle queue. It invalidates and drops the current adapter if there is one, then
     * runs onCleared. With no adapter, onCleared runs directly.
     */
    private fun clearAdapter(onCleared: () -> Unit) {
        taskExecutor.postIdle {
            interstitialAdapter?.let {
                it.onInvalidate()
                interstitialAdapter = null
                onCleared()
                FadsLogger.log(
                    LogMessages.INTERSTITIAL_CLEAR_LISTENER_SERVICE_LOCATOR.text,
                    interstitialAdapter
                )
            } ?: onCleared()
        }
    }

    /**
     * Finished is set only while the state is PREPARING or STARTED. Example: STARTED gives true,
     * while LOADED or NONE gives false.
     */
    private fun checkNeedWaitEndOfLoading() {
        FadsLogger.log(LogMessages.INTERSTITIAL_IF_NEED_WAIT_END_OF_LOADING.text, getLoadState())
        if (getLoadState() != LoadState.PREPARING && getLoadState() != LoadState.STARTED) {
            baseWaterFlowUseCase.setFinished(false)
        } else {
            baseWaterFlowUseCase.setFinished(true)
        }
    }

    /**
     * A null adapter counts as not loaded. A loaded adapter registers the network listener, pauses
     * the flow and sets LOADED without a new request.
     */
    private fun checkLoadingCache() {
        val isLoaded = interstitialAdapter?.interstitialLoadedStateLoaded()
        if (isLoaded == true) {
            onLoadStarted()
            baseWaterFlowUseCase.pauseWaterFlow()
            baseWaterFlowUseCase.setWaterFlowState(LoadState.LOADED)
            FadsLogger.log(LogMessages.INTERSTITIAL_CHECK_LOADING_CACHE.text, true)
        } else {
            FadsLogger.log(LogMessages.INTERSTITIAL_CHECK_LOADING_CACHE.text, false)
        }
    }

    /**
     * On the idle queue, it builds an adapter without bidding data, records the bid start time and
     * schedules a fallback after computeWaitBidsTimeout. The fallback captures the local adapter
     * variable.
     */
    private fun startBidding(
        waterFall: () -> Unit,
        adapterName: NetworksDataNames?,
        maxPriceLineItem: LineItemNetworksModel,
        lineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        taskExecutor.postIdle {
            var adapter = createAdapter(
                adapterName?.interstitialAdapterName ?: "",
                null,
                maxPriceLineItem
            )
            val now = fadsKitRepository.getBannerStatus().now()
            baseWaterFlowUseCase.setStartTimeRequestBid(
                now,
                maxPriceLineItem,
                lineItems
            )
            // After the bids wait time the bidding adapter is dropped and the water flow goes on
            biddingUseCase.runWithDelay(
                {
                    taskExecutor.postIdle {
                        biddingUseCase.resetState()
                        biddingUseCase.resetCache()
                        biddingUseCase.loadLineItems(lineItems)
                        // Only the bidding side is invalidated here. interstitialAdapter still
                        // refers to this adapter, because createAdapter stored it.
                        adapter?.onInvalidateBidding()
                        adapter = null
                        waterFall()
                    }
                },
                computeWaitBidsTimeout()
            )
            // The fallback is already scheduled before loadBidding, so the wait stays bounded even
            // if the adapter never answers.
            adapter?.let {
                it.setServiceLocator(fadsKitRepository.getBannerConfig())
                biddingUseCase.onInterstitialAdapterCreated(maxPriceLineItem, it)
                it.loadBidding()
            }
        }
    }

    /**
     * Uses waitBids from the interstitial settings, or 5000 when it is missing.
     */
    private fun computeWaitBidsTimeout(): Long {
        return fadsKitRepository.getSettings()?.interstitialFads?.waitBids?.toLong() ?: 5000L
    }

    /**
     * One timestamp serves the request timeout, both cached-time analytics fields and the events.
     * Enabled is set before disableWaterFlowIfNeeded, so the next tryShowInterstitial opens a
     * fresh request.
     */
    private fun onLoaded(state: InterstitialState) {
        val timeInMillis = fadsKitRepository.getBannerStatus().now()
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.pauseWaterFlow()
        updateLoadingState(state.loadingState)
        baseWaterFlowUseCase.resetRetryDelay()
        baseWaterFlowUseCase.setWaterFlowState(LoadState.LOADED)
        baseWaterFlowUseCase.setEnabled(true)
        disableWaterFlowIfNeeded()
        baseWaterFlowUseCase.setRequestTimeout("interstitial", timeInMillis)
        val lineItem = fadsKitRepository.getCurrentInterstitialLineItem()
        // Creative id, revenue, cached events, the expiration timer and the bidding close all
        // depend on a current line item. Without one, only the state updates above apply.
        lineItem?.let {
            it.setUpCreativeIdFromNetwork(state.creativeIdFromNetwork)
            it.setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            it.analytics.apply { cachedTimeRequestInMillis.set(timeInMillis) }
            baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "request_cache", lineItem)
            it.analytics.apply { cachedTimeWaterFallSuccessInMillis.set(timeInMillis) }
            val model = it
            val newParamsForModel = analyticsUseCase.getNewParamsForModel(model)
            baseWaterFlowUseCase.sendEvent("ad_interstitial_cached", newParamsForModel)
            baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "waterfall_success", null)
            // delayExpired of the line item sets when waterFlowCallback runs onLoadingExpired,
            // unless onClassLoaded stops it first on show.
            baseWaterFlowUseCase.startExpirationTimer(
                "interstitial",
                waterFlowCallback,
                model.delayExpired
            )
            biddingUseCase.onLineItemClosed(model)
        }
    }

    /**
     * Stamping lastRequestTime here makes isFailed count from the show. The controller timers are
     * cancelled.
     */
    private fun onInterstitialShown(state: InterstitialState) {
        updateLoadingState(state.loadingState)
        lastRequestTime.set(fadsKitRepository.getBannerStatus().now())
        baseWaterFlowUseCase.cancelTimers()
    }

    /**
     * The state is stored in every case, but click events are sent only when a current line item
     * exists.
     */
    private fun onClicked(state: InterstitialState) {
        updateLoadingState(state.loadingState)
        val modelLineItem = fadsKitRepository.getCurrentInterstitialLineItem()
        modelLineItem?.let { model ->
            val interstitialModel = fadsKitRepository.getInterstitial()
            val interPlacement = interstitialModel?.interPlacement
            val params = analyticsUseCase.getIfParamsForModelId(model, interPlacement)
            baseWaterFlowUseCase.sendEvent("ad_interstitial_click", params, 3)
            baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "click", model)
        }
    }

    /**
     * Synchronized, so state writes from different callbacks do not interleave.
     */
    @Synchronized
    private fun updateLoadingState(loadingState: InterstitialLoadingState) {
        fadsKitRepository.setInterstitialState(loadingState)
    }

    /**
     * onRequested cancels the show timer armed in onClassLoaded, so the failtoshow branch does not
     * run once an impression arrives.
     */
    private fun onImpression(state: InterstitialState) {
        updateLoadingState(state.loadingState)
        onRequested()
        baseWaterFlowUseCase.cancelTimers()
        val lineItem = fadsKitRepository.getCurrentInterstitialLineItem()
        lineItem?.let { model ->
            val interstitialModel = fadsKitRepository.getInterstitial()
            val placement = interstitialModel?.interPlacement
            val gotoParamsImpression = analyticsUseCase.getGotoParams(model, placement)
            baseWaterFlowUseCase.sendEvent("ad_interstitial_impression", gotoParamsImpression, 3)
            baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "impression", model)
        }
    }

    /**
     * Resets the state to NONE, stamps lastRequestTime for isFailed, and releases the controller,
     * delay timer and closed state. It then prepares the controller, clears auto-reload and calls
     * handleWaterFlowResult, which may start the next round.
     */
    private fun onDismissed(state: InterstitialState) {
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        updateLoadingState(state.loadingState)
        lastRequestTime.set(fadsKitRepository.getBannerStatus().now())
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        disableWaterFlowIfNeeded()
        timersManagerWaterFlow.cancelDelayTimer()
        timersManagerWaterFlow.resetClosedState()
        baseWaterFlowUseCase.prepareWaterFlow()
        fadsKitRepository.setRewardedAutoReload(false)
        handleWaterFlowResult()
    }

    /**
     * Runs when the expiration timer fires. It marks the stored state EXPIRED, releases the
     * controller, cancels the delay timer and sends didexpire when a line item is known, before
     * handling the result.
     */
    private fun onLoadingExpired() {
        updateLoadingState(InterstitialLoadingState.EXPIRED)
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        lastRequestTime.set(fadsKitRepository.getBannerStatus().now())
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        timersManagerWaterFlow.cancelDelayTimer()
        fadsKitRepository.setRewardedAutoReload(false)
        val modelLineItem = fadsKitRepository.getCurrentInterstitialLineItem()
        modelLineItem?.let { model ->
            val interstitialModel = fadsKitRepository.getInterstitial()
            val interPlacement = interstitialModel?.interPlacement
            baseWaterFlowUseCase.sendEvent(
                "ad_interstitial_didexpire",
                analyticsUseCase.getDoParamsWithModel("interstitial", model, interPlacement)
            )
        }
        handleWaterFlowResult()
    }

    /**
     * In the code shown, this runs only from the reportDelayFailed callbacks after the last
     * network fails.
     */
    private fun reportWaterFlowFailed() {
        val now = fadsKitRepository.getBannerStatus().now()
        baseWaterFlowUseCase.setSetUpTime("interstitial", now)
        val param = analyticsUseCase.getTryParams()
        baseWaterFlowUseCase.sendEvent("ad_interstitial_failed", param)
        baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "waterfall_failed", null)
    }

    /**
     * cancelAll drops every task queued on the executor before a FAILED state is pushed to the
     * banner config.
     */
    private fun onAllNetworksFailed() {
        taskExecutor.cancelAll()
        fadsKitRepository.getBannerConfig().updateState(
            InterstitialState(loadingState = InterstitialLoadingState.FAILED)
        )
        FadsLogger.log(LogMessages.INTERSTITIAL_CUSTOM_LOADING_ERROR.text, LoadingState.FAILED)
    }

    /**
     * ERROR is set only when the state is not already ALL_NETWORKS_FAILED, so that state survives
     * later failures. For the last line item, reportDelayFailed's callback reports, re-enables,
     * handles failed delays and then handles the result. Otherwise the result is handled at once,
     * and the adapter is not cleared here.
     */
    private fun onNetworkFailed(state: InterstitialState) {
        updateLoadingState(state.loadingState)
        val lineItem = fadsKitRepository.getCurrentInterstitialLineItem()
        baseWaterFlowUseCase.resumeWaterFlow()
        baseWaterFlowUseCase.releaseWaterFlow()
        if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
            baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
        }
        if (baseWaterFlowUseCase.isLastNetwork("interstitial", lineItem)) {
            findModelWithMaxPriceUseCase.reportDelayFailed(
                { timeOuts ->
                    reportWaterFlowFailed()
                    baseWaterFlowUseCase.setEnabled(true)
                    baseWaterFlowUseCase.handleFailedDelays(timeOuts)
                    disableWaterFlowIfNeeded()
                    handleWaterFlowResult()
                },
                baseWaterFlowUseCase.getLineItems("interstitial")
            )
        } else {
            disableWaterFlowIfNeeded()
            handleWaterFlowResult()
        }
    }

    /**
     * startTime is taken before clearAdapter posts, so the recorded fail time is when the callback
     * arrived rather than when the idle task ran. The rest runs after the adapter is cleared.
     */
    private fun onRequestFailed(state: InterstitialState) {
        val startTime = fadsKitRepository.getBannerStatus().now()
        updateLoadingState(state.loadingState)
        clearAdapter {
            val lineItem = fadsKitRepository.getCurrentInterstitialLineItem()
            baseWaterFlowUseCase.resumeWaterFlow()
            baseWaterFlowUseCase.releaseWaterFlow()
            if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
            }
            disableWaterFlowIfNeeded()
            if (lineItem != null) {
                lineItem.analytics.apply {
                    cachedTimeRequestFailInMillis.set(startTime)
                }
                baseWaterFlowUseCase.sendWaterFallEvent("interstitial", "request_fail", lineItem)
            }
            if (baseWaterFlowUseCase.isLastNetwork("interstitial", lineItem)) {
                findModelWithMaxPriceUseCase.reportDelayFailed(
                    { timeOuts ->
                        reportWaterFlowFailed()
                        baseWaterFlowUseCase.setEnabled(true)
                        baseWaterFlowUseCase.handleFailedDelays(timeOuts)
                        handleWaterFlowResult()
                    },
                    baseWaterFlowUseCase.getLineItems("interstitial")
                )
            } else {
                handleWaterFlowResult()
            }
        }
    }
}
