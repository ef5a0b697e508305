/*
 * Runs the banner ad waterfall: it picks the highest-priced line item, gets a bid for it, builds
 * and loads a network adapter, and reacts to the adapter's state reports. A run starts with
 * setShowing(true), then scheduleColdStart, scheduleNext, prepareWaterFlow and
 * setVisibilityListener. That request and bidding step calls back into startWaterfall, which goes
 * through requestBiddingPrice to loadAd. Adapter results come back through the shared
 * BannerStateListener into handleLoadedState, handleFailure, handleNewState or handleClickState.
 * Failures clear the adapter and call setShowing(false), which reads the controller's LoadState to
 * choose an immediate retry, a timed restart, or no action. The adapter field and the controller's
 * enabled, loading, sorting-done and state flags are shared by every step.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.bidding.BiddingCallbacks
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.network.selection.NetworkSelector
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.BannerStateListener
import com.almedex.fadskit.banner.util.BooleanCallback
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import java.util.concurrent.LinkedBlockingDeque
import org.json.JSONObject

/**
 * Implements AdLoadCallbacks for banners by coordinating the waterfall controller, timers, bidding
 * and repository given to the constructor; it holds no ad list of its own beyond the current
 * adapter.
 */
internal class BannerWaterFlow(
    private val baseWaterFlowUseCase: WaterFallController,
    private val taskExecutor: AdScheduler,
    private val analyticsUseCase: ParamsProvider,
    private val biddingUseCase: BiddingCallbacks,
    private val findModelWithMaxPriceUseCase: NetworkSelector,
    private val fadsKitRepository: AdsStateContract,
    private val timersManagerWaterFlow: AdTimer,
    private val localParamsFactory: AdRequestParams
) : AdLoadCallbacks {

    /**
     * Adapter for the line item now loading; it is assigned and cleared inside main-thread posts,
     * and loadAd reads it, so it must be set before loadAd runs.
     */
    private var adapter: FadsCustomEventBannerAdapter? = null
    /**
     * A single lazily built listener, so setLoadListener and notifyError register the same object
     * each time.
     */
    private val bannerListenerLazy: BannerStateListener by lazy { createStateListener() }

    private fun scheduleColdStart() {
        // The controller prepares first and then calls scheduleNext, which decides whether a run
        // may actually start.
        baseWaterFlowUseCase.prepareWaterFlow { scheduleNext() }
    }

    private fun loadAd() {
        adapter?.loadAd()
    }

    private fun createStateListener(): BannerStateListener {
        return object : BannerStateListener {
            override fun onStateChanged(state: BannerState) {
                // Each adapter callback first stops the per-request timeout, so a result that
                // arrives before the timer ends cancels the timeout path.
                timersManagerWaterFlow.stopRequestTimeout("banner", LogMessages.BANNER_NETWORK_CALLBACK)
                // Attaches the line item found by the callback's liid, which the handlers below
                // read through readNetworkModel.
                state.setUpNetworksModel(baseWaterFlowUseCase.findBannerById(state.liidNetworkId))
                when (state.loadingState) {
                    LoadingState.LOADED -> handleLoadedState(state)
                    LoadingState.FAILED -> handleFailure(state)
                    // A TIMER_FAILED state is the one startRequestTimeout posts itself, and it
                    // goes through the same clear-and-advance path as a failure.
                    LoadingState.TIMER_FAILED -> handleNewState(state)
                    LoadingState.IPRESSION -> updateLoadingState(state.loadingState)
                    LoadingState.CLICKED -> handleClickState(state)
                    else -> {
                    }
                }
            }
        }
    }

    override fun clearAdState() {
        // Bumps the user request id; requestAdIfAllowed calls this at the start of each new
        // request cycle.
        baseWaterFlowUseCase.incrementUserRequestId("banner_user_request_id")
    }

    /**
     * Reports ready once the controller marks sorting done, which scheduleNext sets for a static
     * waterfall.
     */
    override val isReady: Boolean get() = baseWaterFlowUseCase.isSortingDone()
    override val startTimeMillis: Long get() {
        // Setting is in seconds: bannerDelayShow 20 gives 20000 ms, and a missing setting gives
        // 15000 ms.
        return fadsKitRepository.getSettings()?.bannerDelayShow?.get()?.times(1000)?.toLong()
            ?: 15000L
    }

    override fun onClosed() {
        // The missclick event is sent only when the analytics provider returns parameters for it.
        val params = analyticsUseCase.getParamsForEvent("ad_banner_missclick")
        if (params.isNotEmpty()) {
            baseWaterFlowUseCase.sendEvent("ad_banner_missclick", params)
        }
    }

    override fun getDelayMillis(): Long {
        // bannerRequestTimeOut in seconds, for example 7 gives 7000 ms, or 10000 ms by default;
        // setVisibilityListener stores it as the waterfall start time value.
        return fadsKitRepository.getSettings()?.bannerRequestTimeOut?.get()
            ?.times(1000)?.toLong()
            ?: 10000L
    }

    override fun getLineItem(id: Int): LineItemNetworksModel? {
        return baseWaterFlowUseCase.findBannerById(id)
    }

    override fun setLoadListener(listener: BannerStateListener) {
        FadsLogger.log(LogMessages.UN_SUBSCRIBE_BANNER_STATE.text)
        // Resets the waterfall state to NONE before both the internal listener and the caller's
        // listener are passed to the repository.
        baseWaterFlowUseCase.setWaterFlowState(LoadState.NONE)
        fadsKitRepository.trackInterstitialEvent(getBannerListener())
        fadsKitRepository.trackInterstitialEvent(listener)
    }

    override fun setAdCallback(listener: BooleanCallback) {
        FadsLogger.log(LogMessages.SUBSCRIBE_BANNER_STATE.text)
        fadsKitRepository.trackBannerEvent(listener)
    }

    override fun getTimeoutMillis(): Long {
        // Delay before the next load after a success or total failure: bannerDelayLoad 4 gives
        // 4000 ms, and the default is 3000 ms.
        return fadsKitRepository.getSettings()?.bannerDelayLoad?.get()?.times(1000)?.toLong()
            ?: 3000L
    }

    override fun isActive(): Boolean {
        // Reads the remote banner-enable flag; a false value stops scheduleNext and makes
        // setVisibilityListener disable banners.
        return fadsKitRepository.getConfig().fAdsKitBannerEnable.get()
    }

    private fun reportWaterfallFailure() {
        // Records the failure time, then sends the failed event followed by the waterfall_failed
        // event with no line item.
        val currentTime = fadsKitRepository.getBannerStatus().currentTimeMillis()
        baseWaterFlowUseCase.setSetUpTime("banner", currentTime)
        baseWaterFlowUseCase.sendEvent("ad_banner_failed", analyticsUseCase.getFailedParams())
        baseWaterFlowUseCase.sendWaterFallEvent("banner", "waterfall_failed", null)
    }

    private fun scheduleNext() {
        // True when the waterfall is static and the controller is enabled, meaning no new run
        // should start. For example, static with enabled true blocks the run, and static with
        // enabled false lets it through.
        val lastNetworkLoading = baseWaterFlowUseCase.isStaticWaterFlow() && baseWaterFlowUseCase.isEnabled()
        if (isActive() && baseWaterFlowUseCase.isStaticWaterFlow()) {
            // For a static waterfall that is active, sorting is marked done, so isReady reports
            // true.
            baseWaterFlowUseCase.setSortingDone(true)
            FadsLogger.log(LogMessages.BANNER_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text, baseWaterFlowUseCase.isSortingDone())
            FadsLogger.log(LogMessages.BANNER_WF_IS_ALLOW_TO_GO_FOR_NEXT_MODEL.text, !lastNetworkLoading)
        }
        FadsLogger.log(LogMessages.BANNER_WATER_FLOW_START_IF_ALLOWED_TO_START.text, isActive(), timersManagerWaterFlow.isDelayIdle(), !lastNetworkLoading)
        // A run starts only when the banner is active, no delay timer is pending, and the
        // static-and-enabled case does not apply. Sorting is reset first, so isReady is false
        // during the run.
        if (isActive() && timersManagerWaterFlow.isDelayIdle() && !lastNetworkLoading) {
            baseWaterFlowUseCase.setSortingDone(false)
            prepareWaterFlow()
        }
    }

    private fun prepareWaterFlow() {
        // The callback receives true only when line items were sorted and are ready; false, from
        // an empty queue or disabled banners, leaves nothing to load.
        setVisibilityListener { isVisible ->
            FadsLogger.log(LogMessages.BANNER_PREPARE_WF_BEFORE_START.text, isVisible)
            if (isVisible) {
                startWaterfall()
            }
        }
    }

    private fun getBannerListener(): BannerStateListener {
        return bannerListenerLazy
    }

    /**
     * Synchronized so two completions of the request step cannot select and start loading at the
     * same time.
     */
    @Synchronized
    private fun startWaterfall() {
        FadsLogger.log(LogMessages.BANNER_WATER_FLOW_START.text)
        // Selection is done by the NetworkSelector over the controller's current banner line
        // items; the result may be null.
        val model = findMaxPriceModel()
        val networkName = model?.network ?: ""
        val network = fadsKitRepository.findNetworkDataByName(networkName)
        FadsLogger.log(LogMessages.BANNER_WATER_FLOW_MAX_NETWORKS.text, model)
        val isSdkInitialized = baseWaterFlowUseCase.isSdkInitialized(network?.adapterConfigurationName ?: "")
        // When the network's SDK is already initialized, bidding starts at once. Otherwise it
        // starts from the init completion callback, with a loading listener made for this model.
        if (isSdkInitialized) {
            requestBiddingPrice(network, model)
        } else {
            val loadingListener = baseWaterFlowUseCase.createAdapterListener(network, model)
            baseWaterFlowUseCase.initSdkForModel(
                model, loadingListener
            ) { requestBiddingPrice(network, model) }
        }
    }

    private fun findMaxPriceModel(): LineItemNetworksModel? {
        // Reads the controller's live banner line-item list, which disableBanner also empties in
        // place.
        return findModelWithMaxPriceUseCase.selectNetwork(baseWaterFlowUseCase.getLineItems("banner"))
    }

    @Synchronized
    private fun updateLoadingState(state: LoadingState) {
        fadsKitRepository.setBannerState(state)
    }

    private fun handleClickState(state: BannerState) {
        updateLoadingState(state.loadingState)
        // Logs the click time for this liid before the click events are sent.
        recordMissClick(state.liidNetworkId)
        state.readNetworkModel()?.run {
            baseWaterFlowUseCase.sendWaterFallEvent("banner", "click", this)
            val model = fadsKitRepository.getBannerModel()
            // The click event is sent only when the state carries a line item; the trailing 3 is
            // passed through to sendEvent as given.
            baseWaterFlowUseCase.sendEvent(
                "ad_banner_click",
                analyticsUseCase.getClickParams(this, model?.bannerPlacement),
                3
            )
        }
    }

    private fun clearAdapterThen(onCleared: () -> Unit) {
        // Runs on the main thread, so it cannot race the main-thread posts that build and assign
        // the adapter.
        taskExecutor.postMain {
            // With an adapter, it is invalidated and dropped before onCleared runs. Without one,
            // onCleared runs directly, so the callback runs once in both cases.
            adapter?.run {
                onInvalidate()
                adapter = null
                FadsLogger.log(
                    LogMessages.BANNER_CLEAR_LISTENER_SERVICE_LOCATOR.text,
                    adapter
                )
                onCleared()
            } ?: onCleared()
        }
        FadsLogger.log(LogMessages.BANNER_CLEAR_LISTENER_SERVICE_LOCATOR.text, adapter)
    }

    private fun buildAdapter(
        adapterName: String,
        biddingData: BiddingDataModel?,
        networkModel: LineItemNetworksModel?
    ): FadsCustomEventBannerAdapter? {
        // Line-item JSON is built only when there is a network model; otherwise null is passed on.
        val jsonModel: JSONObject? = if (networkModel != null) {
            biddingUseCase.buildLineItemJson(networkModel)
        } else null

        // The adapter is created by name, with params built from the unit id, model, bid data,
        // JSON and banner model. The line item's server params are added, or an empty map when the
        // model is null.
        return fadsKitRepository.createBannerAdapter(
            adapterName,
            localParamsFactory.buildBannerParams(
                fadsKitRepository.getInterstitialUnitId(),
                networkModel,
                biddingData,
                jsonModel,
                fadsKitRepository.getBannerModel()
            ),
            networkModel?.readServerLineItemParams() ?: mapOf()
        )
    }

    private fun initListenerServiceLocator(adapter: FadsCustomEventBannerAdapter?) {
        // Gives the adapter the banner config as its service locator; a null adapter is skipped.
        adapter?.setServiceLocator(
            fadsKitRepository.getBannerConfig())
        FadsLogger.log(
            LogMessages.BANNER_INITIALIZE_LISTENER_SERVICE_LOCATOR.text,
            adapter
        )
    }

    /**
     * Bidding pass: a temporary adapter with no bid data asks its network for a bid. After the bid
     * wait timeout, bidding state is reset and onFinished runs, whether or not a bid came in.
     */
    private fun loadAdapterWithBidding(
        onFinished: () -> Unit,
        network: NetworksDataNames?,
        model: LineItemNetworksModel,
        networkModels: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        taskExecutor.postMain {
            // A var, so the delayed block below can invalidate it and drop its reference after the
            // wait.
            var newAdapter: FadsCustomEventBannerAdapter? = buildAdapter(network?.bannerAdapterName ?: "", null, model)
            initListenerServiceLocator(newAdapter)
            val currentTime = fadsKitRepository.getBannerStatus().currentTimeMillis()
            // Stores the bid request start time for this model within the queue.
            baseWaterFlowUseCase.setStartTimeRequestBid(currentTime, model, networkModels)
            // Timeout block: resets bidding state and cache, loads the gathered line items,
            // invalidates the bidding adapter, then calls onFinished, which is the sort-and-notify
            // function.
            biddingUseCase.runWithDelay({
                taskExecutor.postMain {
                    biddingUseCase.resetState()
                    biddingUseCase.resetCache()
                    biddingUseCase.loadLineItems(networkModels)
                    newAdapter?.onInvalidateBidding()
                    newAdapter = null
                    onFinished.invoke()
                }
            }, computeBidWaitTimeout())
            // The timeout is scheduled before bidding begins, so a bid that never returns still
            // ends in onFinished.
            newAdapter?.run {
                biddingUseCase.onBannerAdapterCreated(model, this)
                loadBidding()
            }
        }
    }

    private fun computeBidWaitTimeout(): Long =
        fadsKitRepository.getSettings()?.bannerFads?.waitBids?.toLong()
            ?: 5000L

    private fun requestBiddingPrice(network: NetworksDataNames?, model: LineItemNetworksModel?) {
        biddingUseCase.fetchBiddingData(model) { biddingData ->
            model?.addNewLocalLineItemParams(
                biddingUseCase.createBiddingValues(model, network)
            )
            taskExecutor.postMain {
                taskExecutor.postMain {
                    FadsLogger.log(
                        LogMessages.BANNER_REQUEST_TO_LOAD_ADAPTER_WAS_INITIALIZED.text,
                        network,
                        model
                    )
                    // The field is replaced here and then loaded by loadAd, which reads this
                    // field.
                    adapter =
                        buildAdapter(network?.bannerAdapterName ?: "", biddingData, model)
                    initListenerServiceLocator(adapter)
                    // Request start time is stored before the timeout starts, so the timeout and
                    // the later events measure from the same point.
                    baseWaterFlowUseCase.setStartRequestTimeLineItem(
                        "banner",
                        model,
                        fadsKitRepository.getBannerStatus().currentTimeMillis()
                    )
                    // The timeout is started before loading, so a network that never calls back
                    // still ends in a TIMER_FAILED state.
                    startRequestTimeout(model)
                    loadAd()
                }
            }
        }
    }

    private fun handleLoadedState(state: BannerState) {
        val currentTime = fadsKitRepository.getBannerStatus().currentTimeMillis()
        updateLoadingState(state.loadingState)
        baseWaterFlowUseCase.setWaterFlowState(LoadState.LOADED)
        // Re-enabling lets the next requestAdIfAllowed begin a fresh request cycle, and the retry
        // delay resets after a success.
        baseWaterFlowUseCase.setEnabled(true)
        baseWaterFlowUseCase.resetRetryDelay()
        baseWaterFlowUseCase.setRequestTimeout("banner", currentTime)
        // Creative id, revenue and cache timestamps are set on the line item before each event
        // that reports them.
        state.readNetworkModel()?.run {
            setUpCreativeIdFromNetwork(state.creativeId)
            setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            analytics.cachedTimeRequestInMillis.set(currentTime)
            baseWaterFlowUseCase.sendWaterFallEvent("banner", "request_cache", this)
            analytics.cachedTimeWaterFallSuccessInMillis.set(currentTime)
            baseWaterFlowUseCase.sendWaterFallEvent("banner", "waterfall_success", null)
            baseWaterFlowUseCase.sendEvent("ad_banner_cached", analyticsUseCase.getCachedParams(this))
            // Tells bidding this line item's round is done.
            biddingUseCase.onLineItemClosed(this)
        }
    }

    private fun handleFailure(state: BannerState) {
        val currentTime = fadsKitRepository.getBannerStatus().currentTimeMillis()
        updateLoadingState(state.loadingState)
        // Clean-up and advancing run only after the failed adapter is invalidated, so the next
        // adapter never overlaps it.
        clearAdapterThen {
            val networkModel = state.readNetworkModel()
            taskExecutor.pause()
            // ALL_NETWORKS_FAILED is kept, so setShowing(false) picks the adjusted restart timer
            // instead of retrying at once.
            if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
            }
            networkModel?.run {
                analytics.cachedTimeRequestFailInMillis.set(currentTime)
                baseWaterFlowUseCase.sendWaterFallEvent("banner", "request_fail", this)
            }
            // On the last line item the whole waterfall is reported failed, controller re-enabled,
            // delays updated and state cleared before setShowing(false). Otherwise
            // setShowing(false) with state ERROR calls scheduleNext for the next network.
            if (baseWaterFlowUseCase.isLastNetwork("banner", networkModel)) {
                findModelWithMaxPriceUseCase.reportDelayFailed({ timeOuts ->
                    reportWaterfallFailure()
                    baseWaterFlowUseCase.setEnabled(true)
                    baseWaterFlowUseCase.handleFailedDelays(timeOuts)
                    updateLoadingState(LoadingState.NONE)
                    setShowing(false)

                }, sortedNetworks = baseWaterFlowUseCase.getLineItems("banner"))
            } else {
                setShowing(false)
            }

        }
    }

    /**
     * Timeout path: the same steps as handleFailure, but with no request_fail event or fail
     * timestamp, since startRequestTimeout already sent the timeout events.
     */
    private fun handleNewState(state: BannerState) {
        updateLoadingState(state.loadingState)
        clearAdapterThen {
            val networkModel = state.readNetworkModel()
            taskExecutor.pause()
            if (baseWaterFlowUseCase.getWaterFlowState() != LoadState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.setWaterFlowState(LoadState.ERROR)
            }
            if (baseWaterFlowUseCase.isLastNetwork("banner", networkModel)) {
                findModelWithMaxPriceUseCase.reportDelayFailed({ timeOuts ->
                    reportWaterfallFailure()
                    baseWaterFlowUseCase.setEnabled(true)
                    baseWaterFlowUseCase.handleFailedDelays(timeOuts)
                    updateLoadingState(LoadingState.NONE)
                    setShowing(false)
                }, sortedNetworks = baseWaterFlowUseCase.getLineItems("banner"))
            } else {
                setShowing(false)
            }
        }
    }

    private fun requestAdIfAllowed(function: () -> Unit) {
        // First pass of a cycle: disables the controller and sets loading, so
        // setVisibilityListener runs bidding once. The request event and timer start, and the line
        // items are reset with function as the callback. Later passes while disabled call function
        // directly.
        if (baseWaterFlowUseCase.isEnabled()) {
            baseWaterFlowUseCase.setEnabled(false)
            baseWaterFlowUseCase.setLoading(true)
            clearAdState()
            baseWaterFlowUseCase.sendEvent("ad_banner_request", analyticsUseCase.getRequestParams())
            val currentTime = fadsKitRepository.getBannerStatus().currentTimeMillis()
            baseWaterFlowUseCase.startWaterFlowTimer("banner", currentTime)
            val bannerModel = fadsKitRepository.getBannerModel()
            baseWaterFlowUseCase.resetLineItems("banner", function, bannerModel?.networkModelLineItems)
        } else {
            function.invoke()
        }
    }

    private fun startRequestTimeout(networkModel: LineItemNetworksModel?) {
        // When the delay timer ends, it records the timeout and sends its events, clears the ready
        // callback, clears the adapter, and then posts a TIMER_FAILED BannerState. That liid is -1
        // when there is no model.
        timersManagerWaterFlow.startDelayTimer(networkModel, {
            baseWaterFlowUseCase.setCachedTimeRequestTimeOut(
                "banner", networkModel, fadsKitRepository.getBannerStatus().currentTimeMillis()
            )
            baseWaterFlowUseCase.sendEvent(
                "ad_banner_request_timeout", analyticsUseCase.getRequestTimeoutParams(networkModel))
            baseWaterFlowUseCase.sendWaterFallEvent("banner", "request_timeout", networkModel)
            baseWaterFlowUseCase.clearReadyCallback()
            clearAdapterThen {
                fadsKitRepository.getBannerConfig().setBannerLoadingState(
                    BannerState(
                        null, LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED,
                        LoadingState.TIMER_FAILED,
                        liidNetworkId = networkModel?.liid?.get() ?: -1
                    )
                )
            }
        }, baseWaterFlowUseCase.getWaterFlowStartTime(), LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_BANNER_FINISHED)
        FadsLogger.log(LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_BANNER.text, networkModel, baseWaterFlowUseCase.getWaterFlowStartTime())
    }

    override fun setVisibilityListener(callbackBiddingReady: (Boolean) -> Unit) {
        // With banners inactive and the controller not finished, state is cleared and the callback
        // gets false.
        if (!isActive() && !baseWaterFlowUseCase.isFinished()) {
            disableBanner(callbackBiddingReady)
            return
        }
        // PREPARING is set before the post, so a second start on the main thread meanwhile sees a
        // run under way (two runs would sort before the bids are in).
        baseWaterFlowUseCase.setWaterFlowState(LoadState.PREPARING)
        taskExecutor.postSerial {
            requestAdIfAllowed {
                val model = fadsKitRepository.getBannerModel()
                val bannerQueue = model?.networkModelLineItems
                // No line items means no networks to try, so all are reported failed and nothing
                // is sorted.
                if (bannerQueue.isNullOrEmpty()) {
                    baseWaterFlowUseCase.notifyAllNetworksFailed("banner")
                    callbackBiddingReady.invoke(false)
                    return@requestAdIfAllowed
                }
                baseWaterFlowUseCase.setWaterFlowStartTime(getDelayMillis())
                baseWaterFlowUseCase.setWaterFlowState(LoadState.STARTED)
                val function =
                    baseWaterFlowUseCase.createSortAndNotify("banner", callbackBiddingReady, bannerQueue)
                // The loading flag, set by requestAdIfAllowed, is cleared here so bidding runs
                // once per cycle. Bidding networks go through loadAdapterWithBidding, and strict
                // successes call function directly.
                if (baseWaterFlowUseCase.isLoading()) {
                    baseWaterFlowUseCase.setLoading(false)
                    biddingUseCase.executeLineItemsRequest(
                        whenStrictSuccess = function,
                        fetchBiddingPrice = { network, model ->
                            FadsLogger.log(
                                LogMessages.FETCH_BIDDING_PRICE.text,
                                baseWaterFlowUseCase.getWaterFlowState()
                            )
                            loadAdapterWithBidding(
                                function,
                                network,
                                model,
                                bannerQueue
                            )
                        },
                        networkModels = bannerQueue
                    )
                } else {
                    // Not a fresh cycle, so the existing line items are sorted and the callback
                    // runs without bidding.
                    function.invoke()
                }
            }
        }
    }

    override fun setLoaded(isLoaded: Boolean) {
        fadsKitRepository.setAutoReload(isLoaded)
        FadsLogger.log(LogMessages.BANNER_ENABLE_WATER_FLOW_USE_CASE.text, isLoaded)
    }

    override fun setPaused(finished: Boolean) {
        baseWaterFlowUseCase.setFinished(finished)
    }

    override fun setShowing(showing: Boolean) {
        // true starts a cold run; false treats the call as the end of a load attempt and schedules
        // based on the current LoadState.
        if (showing) {
            scheduleColdStart()
            FadsLogger.log(LogMessages.BANNER_COLD_WF_IF_STATE_ALLOWED.text, baseWaterFlowUseCase.getWaterFlowState())
            return
        }
        FadsLogger.log(LogMessages.BANNER_WATER_FLOW_STATE.text, baseWaterFlowUseCase.getWaterFlowState())
        when (baseWaterFlowUseCase.getWaterFlowState()) {
            LoadState.ALL_NETWORKS_FAILED -> {
                // After total failure, the restart waits getTimeoutMillis as adjusted by the
                // controller, and cancels any pending delay timer so scheduleNext sees it idle.
                timersManagerWaterFlow.startRestartTimer({
                    timersManagerWaterFlow.cancelDelayTimer()
                    scheduleNext()
                }, baseWaterFlowUseCase.adjustTimeout(getTimeoutMillis()), LogMessages.BANNER_ALL_NETWORKS_FAILED_IN_WATER_FLOW)
            }
            LoadState.NONE,
            LoadState.ERROR -> scheduleNext()
            LoadState.LOADED -> {
                // After a success, a new banner is loaded after getTimeoutMillis, 3000 ms by
                // default.
                timersManagerWaterFlow.startRestartTimer({
                    timersManagerWaterFlow.cancelDelayTimer()
                    scheduleNext()
                }, getTimeoutMillis(), LogMessages.START_TIMER_DELAY_LOAD_NEW_BANNER)
            }
            else -> FadsLogger.log(LogMessages.BANNER_WATER_FLOW_STATE_ALREADY_SKIPPED.text, baseWaterFlowUseCase.getWaterFlowState())
        }
    }

    private fun disableBanner(function: (Boolean) -> Unit) {
        fadsKitRepository.setCurrentBannerLineItem(null)
        fadsKitRepository.clearInterstitial()
        // Empties the controller's live list in place, so findMaxPriceModel then has nothing to
        // select.
        baseWaterFlowUseCase.getLineItems("banner").clear()
        FadsLogger.log(LogMessages.BANNER_DISABLED.text)
        function(false)
    }

    private fun recordMissClick(liid: Int) {
        val time = fadsKitRepository.getBannerStatus().currentTimeMillis()
        fadsKitRepository.clearInterstitial()
        // Builds event name → (liid → time), for example ad_banner_missclick → {12 → now}, for the
        // controller to store.
        val eventsMap = HashMap<String, HashMap<Int, Long>>()
        val networkTime: HashMap<Int, Long> = HashMap<Int, Long>().apply {
            put(liid, time)
        }
        eventsMap["ad_banner_missclick"] = networkTime
        baseWaterFlowUseCase.sendRequestTimes(eventsMap)
    }

    override fun isLoaded(): Boolean = baseWaterFlowUseCase.isFinished()

    override fun getLoadState(): LoadState = baseWaterFlowUseCase.getWaterFlowState()

    override fun notifyError(listener: BannerStateListener) {
        FadsLogger.log(LogMessages.SUBSCRIBE_BANNER_STATE.text)
        fadsKitRepository.addBannerStateListener(getBannerListener())
        fadsKitRepository.addBannerStateListener(listener)
    }

    override fun setLineItem(item: LineItemNetworksModel?) {
        // Sends impression events when the item is non-null and its liid value is not 0.
        if (item?.liid?.get().let { it != 0 } && item != null) {
            val bannerModel = fadsKitRepository.getBannerModel()
            baseWaterFlowUseCase.sendEvent(
                "ad_banner_impression",
                analyticsUseCase.getImpressionParams(item, bannerModel?.bannerPlacement),
                3
            )
            baseWaterFlowUseCase.sendWaterFallEvent("banner", "impression", item)
        }
    }

    override fun setBannerSize(size: FadsBannerSize) {
        // Size goes to both the params factory and the banner model, so adapters built later
        // receive it.
        localParamsFactory.setBannerSize(size)
        fadsKitRepository.getBannerModel()?.fadsBannerSize = size
        FadsLogger.log(LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, size)
    }
}
