/*
 * Runs one bidding round for banner line items and reports wins and losses to the cached banner
 * adapters. executeLineItemsRequest sets the expected bid count, registers a banner state listener
 * and asks for bid data for each line item that uses bidding. The listener counts down replies
 * and, once the request counter reaches zero, clears the timeout and listener and calls the ready
 * callback. runWithDelay adds a timeout that can call a callback before all bids arrive.
 * fetchBiddingData marks and notifies the winning adapter, and onLineItemClosed notifies the other
 * bidding adapters that they lost and then clears the adapter cache.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.BannerStateListener
import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * Coordinates bidding for banner line items: requests bids, waits for the results
 * with a timeout and notifies the banner adapters of wins and losses.
 */
internal class BiddingManager(
    private val initializationUseCase: AdapterInitializer,
    private val baseBiddingUseCase: BiddingOperations,
    private val taskExecutor: AdScheduler,
    private val fadsKitRepository: AdsStateContract,
    private val biddingRepository: BiddingCacheStore,
) : BiddingCallbacks {
    /**
     * The armed timeout for the current round, or null when none is armed; runWithDelay sets it
     * and resetState clears it.
     */
    private var timeoutTask: TimerTask? = null
    /**
     * The listener for the current round, kept so resetCache can unregister the same instance that
     * was added.
     */
    private var bannerListener: BannerStateListener? = null
    /**
     * One Timer, and so one background thread, per manager; every BidTimeoutTask runs on it, not
     * on the caller's thread.
     */
    private val timer = Timer()

    /**
     * True while no timeout task is armed; runWithDelay uses this so that it never arms a second
     * task over a live one.
     */
    override fun hasPendingRequests() = timeoutTask == null

    /**
     * Cancelling stops a task that has not yet fired; setting null lets the next runWithDelay arm
     * a new one.
     */
    override fun resetState() {
        timeoutTask?.cancel()
        timeoutTask = null
    }

    override fun buildLineItemJson(modelLineItem: LineItemNetworksModel): JSONObject? {
        return baseBiddingUseCase.createNetworkJson(modelLineItem)
    }

    override fun isNetworkSupported(key: String): Boolean {
        return initializationUseCase.isAdapterInitialized(key)
    }

    override fun runWithDelay(
        callback: () -> Unit,
        delayMillis: Long,
    ) {
        // If scheduling throws, the callback runs at once in the catch block, so the caller still
        // moves on without waiting for a timeout.
        try {
            // When a task is already armed, this call does nothing and its callback is never run.
            if (hasPendingRequests()) {
                val task = BidTimeoutTask(callback)
                timeoutTask = task
                timer.schedule(task, delayMillis)
            }
        } catch (e: Exception) {
            FadsLogger.debug(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text, e.localizedMessage)
            callback.invoke()
        }
    }

    override fun onBannerAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter,
    ) {
        biddingRepository.putBannerAdapter(modelLineItem, adapter)
    }

    override fun fetchBiddingData(
        lineItem: LineItemNetworksModel?,
        callback: (BiddingDataModel?) -> Unit,
    ) {
        // The lookup and cache changes run on the serial executor, so the callback is invoked
        // later on that executor, not before this method returns.
        taskExecutor.postSerial {
            try {
                var biddingDataModel: BiddingDataModel? = null
                biddingRepository.getBannerAdapters().forEach {
                    // Every field must match, and the cached price must be non-zero, so a line
                    // item whose price is 0.0 never counts as a bid win here.
                    if (
                        it.key.liid == lineItem?.liid &&
                        it.key.biddingPrice == lineItem?.biddingPrice &&
                        it.key.biddingPrice != 0.0 &&
                        it.key.network == lineItem?.network &&
                        it.key.useBidding.get() == lineItem?.useBidding?.get() &&
                        it.key.revenue == lineItem?.revenue &&
                        it.key.orderRevenue == lineItem?.orderRevenue
                    ) {
                        biddingDataModel = it.key.biddingDataModel
                        // The win flag is set before notification, so onLineItemClosed later sees
                        // this adapter as the winner and skips its loss notice.
                        biddingDataModel?.isBidWin()?.set(true)
                        it.value.notifyBidderWin(biddingDataModel)
                        lineItem?.let { model -> biddingRepository.removeBannerAdapter(model) }
                    }
                }
                // Gets the matched bid data, or null when no cached adapter matched.
                callback.invoke(biddingDataModel)
            } catch (e: Exception) {
                FadsLogger.debug(LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text, e.localizedMessage)
                // On any failure the caller still receives a result, which is null.
                callback.invoke(null)
            }
        }
    }

    override fun onLineItemClosed(winModelLineItem: LineItemNetworksModel) {
        try {
            biddingRepository.getBannerAdapters().forEach {
                // The closed line item's own adapters and adapters without bidding are skipped.
                if (it.key.liid != winModelLineItem.liid && it.key.useBidding.get()) {
                    // A bid already marked as won by fetchBiddingData gets no loss notice.
                    val isBidWin = it.key.biddingDataModel?.isBidWin()?.get() == true
                    if (!isBidWin) {
                        it.key.biddingDataModel?.isBidWin()?.set(false)
                        it.value.notifyBidderLoss(it.key.biddingDataModel)
                    }
                }
            }
            // The whole adapter cache is cleared after the loss notices, so each round starts with
            // no adapters from the last one.
            biddingRepository.invalidateBannerAdapters()
            FadsLogger.debug(LogMessages.BIDDING_NOTIFY_BID_LOSS_OK.text, "banner")
        } catch (e: Exception) {
            FadsLogger.debug(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, e.localizedMessage)
        }
    }

    override fun resetCache() {
        bannerListener?.let { listener ->
            fadsKitRepository.removeBannerStateListener(listener)
        }
        bannerListener = null
    }

    override fun loadLineItems(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {
        // The deque is handed to processLineItems first, and only then is bidding invalidated on
        // the adapters cached at that time.
        baseBiddingUseCase.processLineItems("banner", networkModelLineItems)
        // Invalidate bidding on all banner adapters
        biddingRepository.getBannerAdapters().forEach { (_, adapter) ->
            adapter.onInvalidateBidding()
        }
    }

    override fun createBiddingValues(
        model: LineItemNetworksModel,
        names: NetworksDataNames?,
    ): Map<String, String> {
        return baseBiddingUseCase.createBiddingValues(model, names)
    }

    private fun createBannerListener(
        callback: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
    ): BannerStateListener {
        return object : BannerStateListener {
            override fun onStateChanged(state: BannerState) {
                FadsLogger.debug(LogMessages.LOADING_STATE_LISTENER_BIDDING.text, state)
                // Only states in the BIDDING loading state are handled; all other states are
                // logged and ignored.
                if (state.loadingState == LoadingState.BIDDING) {
                    // A BIDDING state with no bid data resets the line items and does not touch
                    // the request counter or finish the round.
                    if (state.biddingDataModel == null) {
                        baseBiddingUseCase.resetLineItems("banner", networkModelLineItems)
                    } else {
                        // Bid data is applied only when the counter could be decremented, but
                        // either way the round is then checked for completion.
                        if (baseBiddingUseCase.tryDecrementRequestCounter()) {
                            baseBiddingUseCase.processBiddingData(
                                "banner",
                                networkModelLineItems,
                                state.biddingDataModel,
                            )
                            finishBiddingIfIdle(networkModelLineItems, callback)
                        } else {
                            finishBiddingIfIdle(networkModelLineItems, callback)
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that replies arriving on different threads run the zero-check and the
     * cleanup one at a time.
     */
    @Synchronized
    private fun finishBiddingIfIdle(
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        callback: () -> Unit,
    ) {
        // Only a counter of zero finishes the round: the timeout is cancelled, the listener
        // removed, the line items reset and the ready callback called.
        if (baseBiddingUseCase.getRequestCounter().get() == 0) {
            resetState()
            resetCache()
            baseBiddingUseCase.resetLineItems("banner", networkModelLineItems)
            callback()
        }
    }

    @Suppress("LongParameterList")
    override fun executeLineItemsRequest(
        callbackBiddingReady: () -> Unit,
        callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
    ) {
        // The first bidding line item decides whether a round runs at all; with none, the ready
        // callback runs at once and nothing else happens.
        val modelForBidding = networkModelLineItems.find { it.useBidding.get() }
        // Every bid is counted before any request is sent, so an early reply cannot see zero and
        // finish the round before the later requests.
        baseBiddingUseCase.setLoadLimit(networkModelLineItems.count { it.useBidding.get() })
        modelForBidding?.let {
            // Set once a bidding request has been sent and passed to tryLoadNextLineItem for the
            // non-bidding items that come after.
            val isLoaded = AtomicBoolean(false)
            // One listener is made for the round; for the deque [A bid, B plain, C bid] the load
            // limit is 2 and A and C each request bid data.
            bannerListener = createBannerListener(callbackBiddingReady, networkModelLineItems)
            if (networkModelLineItems.isNotEmpty()) {
                networkModelLineItems.forEachIndexed { index, model ->
                    if (model.useBidding.get()) {
                        FadsLogger.debug(LogMessages.BIDDING_MODEL_FOUND.text, model)
                        // The same listener is passed to addBannerStateListener once for each
                        // bidding line item.
                        bannerListener?.let { listener ->
                            fadsKitRepository.addBannerStateListener(listener)
                        }
                        isLoaded.set(true)
                        val names =
                            fadsKitRepository.getNetworksDataNames(model.network)
                        // The line item is marked ready before its bid data is asked for, so it is
                        // ready when the data comes back.
                        baseBiddingUseCase.notifyLineItemReady(model)
                        callbackToLoadBiddingData(names, model)
                    } else {
                        // When tryLoadNextLineItem says so, the round ends here with the same
                        // cleanup as in finishBiddingIfIdle but without resetting the line items.
                        if (baseBiddingUseCase.tryLoadNextLineItem(index, networkModelLineItems, isLoaded)) {
                            FadsLogger.debug(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                            resetState()
                            resetCache()
                            callbackBiddingReady()
                        }
                    }
                }
            } else {
                FadsLogger.debug(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                resetState()
                resetCache()
                callbackBiddingReady()
            }
        } ?: callbackBiddingReady()
    }

    /**
     * TimerTask for bidding timeout.
     */
    private class BidTimeoutTask(
        private val callback: () -> Unit,
    ) : TimerTask() {
        /**
         * Runs on the Timer thread when the delay ends and calls the callback no matter how many
         * bids have come back.
         */
        override fun run() {
            FadsLogger.debug(
                LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text,
                "banner",
            )
            callback.invoke()
        }
    }
}
