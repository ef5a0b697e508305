/*
 * Runs the interstitial bidding round: executeLineItemsRequest counts the bidding line items,
 * registers a state listener with the ads state repository and asks for bidding data for each one.
 * Each BIDDING state update goes to completeBidding, which ends the round once the bid counter is
 * back at zero. Separately, runWithDelay holds at most one timeout task on a shared Timer until
 * resetState cancels it. fetchBiddingData and onLineItemClosed settle the adapters cached in the
 * bidding store, marking the winner and notifying the losers.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.InterstitialStateListener
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

internal class InterstitialBiddingController(
    private val fadsInitializationSdkUseCase: AdapterInitializer,
    private val baseBiddingUseCase: BiddingOperations,
    private val taskExecutor: AdScheduler,
    private val fadsKitRepository: AdsStateContract,
    private val fadsKitBiddingRepository: BiddingCacheStore
) : BiddingCallbacks {

    /**
     * A java.util.Timer runs its tasks one after another on its own background thread, so the
     * timeout callback never runs on the caller's thread.
     */
    private val timer = Timer()
    private var timeoutTask: TimerTask? = null

    private var stateListener: InterstitialStateListener? = null

    /**
     * Returns true only while no timeout task is held, so runWithDelay uses it as the "free to
     * schedule" check.
     */
    override fun hasPendingRequests(): Boolean {
        return timeoutTask == null
    }

    /**
     * Cancelling then nulling the field lets the next runWithDelay call schedule a fresh timeout.
     */
    override fun resetState() {
        timeoutTask?.cancel()
        timeoutTask = null
    }

    override fun buildLineItemJson(modelLineItem: LineItemNetworksModel): JSONObject? {
        return baseBiddingUseCase.createNetworkJson(modelLineItem)
    }

    override fun isNetworkSupported(key: String): Boolean {
        return fadsInitializationSdkUseCase.isAdapterInitialized(key)
    }

    /**
     * If scheduling throws, for example on a negative delay, the error is logged and the callback
     * runs at once, so the caller still gets its completion.
     */
    override fun runWithDelay(callback: () -> Unit, delay: Long) {
        try {
            // Only one timeout task is scheduled at a time.
            if (hasPendingRequests()) {
                val task = BiddingTimeoutTask(callback, interstitial = true)
                timeoutTask = task
                timer.schedule(task, delay)
            }
        } catch (e: Exception) {
            FadsLogger.error(
                LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text,
                e.localizedMessage
            )
            callback()
        }
    }

    override fun onInterstitialAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
        fadsKitBiddingRepository.putInterstitialAdapter(modelLineItem, adapter)
    }

    /**
     * Posted to the scheduler's serial queue, so lookups of the cached adapters run one at a time.
     * The callback receives null when no cached entry matches or when an exception is thrown.
     */
    override fun fetchBiddingData(model: LineItemNetworksModel?, function: (BiddingDataModel?) -> Unit) {
        taskExecutor.postSerial {
            var biddingDataModel: BiddingDataModel? = null
            try {
                // An entry matches only if liid, a non-zero bidding price, network, useBidding,
                // revenue and orderRevenue all equal the given model. A zero price is never
                // treated as a win. If several entries match, the last one's data is returned.
                fadsKitBiddingRepository.getInterstitialAdapters().entries.forEach { (modelItem, adapter) ->
                    if (modelItem.liid == model?.liid &&
                        modelItem.biddingPrice == model!!.biddingPrice &&
                        modelItem.biddingPrice != 0.0 &&
                        modelItem.network == model.network &&
                        modelItem.useBidding.get() == model.useBidding.get() &&
                        modelItem.revenue == model.revenue &&
                        modelItem.orderRevenue == model.orderRevenue
                    ) {
                        biddingDataModel = modelItem.biddingDataModel
                        // The cached item is flagged as the winner before the adapter is notified.
                        // onLineItemClosed relies on this flag to skip it when sending losses.
                        biddingDataModel?.isBidWin()?.set(true)
                        adapter.notifyBidderWin(biddingDataModel)
                        fadsKitBiddingRepository.removeInterstitialAdapter(model)
                    }
                }
                function.invoke(biddingDataModel)
            } catch (e: Exception) {
                FadsLogger.error(
                    LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text,
                    e.localizedMessage
                )
                function.invoke(null)
            }
        }
    }

    /**
     * Sends a loss to every bidding entry whose liid differs from the winner's and that is not
     * already flagged as a win. It then empties the whole cache, winners included.
     */
    override fun onLineItemClosed(winModelLineItem: LineItemNetworksModel) {
        try {
            fadsKitBiddingRepository.getInterstitialAdapters().forEach { entry ->
                if (entry.key.liid != winModelLineItem.liid && entry.key.useBidding.get() &&
                    entry.key.biddingDataModel?.isBidWin()?.get() != true
                ) {
                    entry.key.biddingDataModel?.isBidWin()?.set(false)
                    entry.value.notifyBidderLoss(entry.key.biddingDataModel)
                }
            }
            fadsKitBiddingRepository.invalidateInterstitialAdapters()
        } catch (e: Exception) {
            FadsLogger.error(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, e.localizedMessage)
        }
    }

    /**
     * Hands the round's listener back to the repository through setShowCallback before dropping
     * the reference. A second call does nothing.
     */
    override fun resetCache() {
        stateListener?.let { listener ->
            fadsKitRepository.setShowCallback(listener)
        }
        stateListener = null
    }

    /**
     * After the deque is processed, every cached interstitial adapter is told to invalidate its
     * bidding.
     */
    override fun loadLineItems(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {
        baseBiddingUseCase.processLineItems("interstitial", networkModelLineItems)
        fadsKitBiddingRepository.getInterstitialAdapters().forEach {
            it.value.onInvalidateBidding()
        }
    }

    override fun createBiddingValues(model: LineItemNetworksModel, names: NetworksDataNames?): Map<String, String> {
        return baseBiddingUseCase.createBiddingValues(model, names)
    }

    private fun createStateListener(
        callbackBiddingReady: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ): InterstitialStateListener {
        // Reacts only to BIDDING states. Without bidding data, the line items are reset and the
        // round stays open. With data, the bid is processed only if the counter could be
        // decremented, and the round is then checked for completion either way.
        return object : InterstitialStateListener {
            override fun onStateChanged(state: InterstitialState) {
                FadsLogger.error(LogMessages.LOADING_STATE_LISTENER_BIDDING.text, state)
                if (state.loadingState == InterstitialLoadingState.BIDDING) {
                    if (state.biddingDataModel == null) {
                        baseBiddingUseCase.resetLineItems("interstitial", networkModelLineItems)
                    } else if (baseBiddingUseCase.tryDecrementRequestCounter()) {
                        baseBiddingUseCase.processBiddingData(
                            "interstitial",
                            networkModelLineItems,
                            state.biddingDataModel
                        )
                        completeBidding(networkModelLineItems, callbackBiddingReady)
                    } else {
                        completeBidding(networkModelLineItems, callbackBiddingReady)
                    }
                }
            }
        }
    }

    // Finishes bidding once no bid responses are outstanding.
    @Synchronized
    private fun completeBidding(
        deque: LinkedBlockingDeque<LineItemNetworksModel>,
        function: () -> Unit
    ) {
        // Synchronized on the controller, so two responses that arrive together cannot both see
        // zero and finish the round twice. Finishing cancels the timeout, releases the listener
        // and resets the line items before calling back.
        if (baseBiddingUseCase.getRequestCounter().get() == 0) {
            resetState()
            resetCache()
            baseBiddingUseCase.resetLineItems("interstitial", deque)
            function.invoke()
        }
    }


    override fun executeLineItemsRequest(
        callbackBiddingReady: () -> Unit,
        callbackToLoadBiddingData: (networkData: NetworksDataNames?, model: LineItemNetworksModel) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Example: a deque of three items where two use bidding gives a load limit of 2, and the
        // first bidding item decides whether a round starts at all.
        val lineItem = networkModelLineItems.firstOrNull { it.useBidding.get() }
        // Every bid is counted before any request is sent, so an early response cannot see zero
        // and finish the round before the later requests.
        baseBiddingUseCase.setLoadLimit(networkModelLineItems.count { it.useBidding.get() })
        if (lineItem != null) {
            val wasCall = AtomicBoolean(false)
            // One listener serves the whole round. It is registered again for each bidding item
            // through onShowResult.
            stateListener = createStateListener(callbackBiddingReady, networkModelLineItems)
            if (networkModelLineItems.isNotEmpty()) {
                networkModelLineItems.forEachIndexed { index, lineItemNetworksModel ->
                    if (lineItemNetworksModel.useBidding.get()) {
                        FadsLogger.error(LogMessages.BIDDING_MODEL_FOUND.text, lineItemNetworksModel)
                        stateListener?.let { fadsKitRepository.onShowResult(it) }
                        // Records that at least one bidding request went out. tryLoadNextLineItem
                        // receives this flag when it checks the non-bidding items.
                        wasCall.set(true)
                        val networkData = fadsKitRepository.findNetworkDataByKey(lineItemNetworksModel.network)
                        baseBiddingUseCase.notifyLineItemReady(lineItemNetworksModel)
                        callbackToLoadBiddingData(networkData, lineItemNetworksModel)
                    } else if (baseBiddingUseCase.tryLoadNextLineItem(
                            index,
                            networkModelLineItems,
                            wasCall
                        )
                    ) {
                        // When tryLoadNextLineItem reports true for a non-bidding item, the round
                        // is closed at once, the same way a completed round is.
                        FadsLogger.error(LogMessages.BIDDING_MODEL_NOT_FOUND.text)
                        resetState()
                        resetCache()
                        callbackBiddingReady.invoke()
                    }
                }
            } else {
                FadsLogger.error(LogMessages.BIDDING_MODEL_NOT_FOUND.text)
                resetState()
                resetCache()
                callbackBiddingReady.invoke()
            }
        } else {
            // No line item uses bidding, so readiness is reported at once without touching the
            // timer or the listener.
            callbackBiddingReady.invoke()
        }
    }
}
