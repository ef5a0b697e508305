/*
 * Runs the bidding round for rewarded ads and settles its winners and losers.
 * executeLineItemsRequest sends a load for each bidding line item and registers one state
 * listener. Each BIDDING state that listener sees feeds bid data back through BiddingOperations,
 * and the round ends with callbackBiddingReady once the request counter reaches zero. Adapters
 * kept in BiddingCacheStore, keyed by line item, are later marked as the winner by
 * fetchBiddingData or told they lost by onLineItemClosed.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.RewardedStateListener
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

internal class RewardedBiddingController(
    private val fadsInitializationSdkUseCase: AdapterInitializer,
    private val baseBiddingUseCase: BiddingOperations,
    private val taskExecutor: AdScheduler,
    private val fadsKitRepository: AdsStateContract,
    private val fadsKitBiddingRepository: BiddingCacheStore
) : BiddingCallbacks {

    /**
     * Set only by runWithDelay. While it is non-null, no further timeout is scheduled.
     */
    private var timeoutTask: TimerTask? = null
    private val timer = Timer()
    private var rewardedStateListener: RewardedStateListener? = null

    /**
     * True when no timeout task is held, which is the condition runWithDelay checks before
     * scheduling one.
     */
    override fun hasPendingRequests() = timeoutTask == null

    override fun resetState() {
        timeoutTask?.cancel()
        timeoutTask = null
    }

    override fun buildLineItemJson(modelLineItem: LineItemNetworksModel): JSONObject? {
        return baseBiddingUseCase.createNetworkJson(modelLineItem)
    }

    override fun isNetworkSupported(key: String) = fadsInitializationSdkUseCase.isAdapterInitialized(key)

    override fun onLineItemClosed(winModelLineItem: LineItemNetworksModel) {
        try {
            // Every cached adapter other than the closed winner's that uses bidding and whose bid
            // is not marked won is told it lost. Then invalidateRewardedAdapters is called on the
            // cache as a whole.
            fadsKitBiddingRepository.rewardedAdapters.forEach {
                if (it.key.liid != winModelLineItem.liid && it.key.useBidding.get() && it.key.biddingDataModel?.isBidWin?.get() != true) {
                    it.key.biddingDataModel?.isBidWin?.set(false)
                    it.value.notifyBidderLoss(it.key.biddingDataModel)
                }
            }
            fadsKitBiddingRepository.invalidateRewardedAdapters()
        } catch (exp: Exception) {
            FadsLogger.i(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, exp.localizedMessage)
        }
    }

    override fun runWithDelay(callback: () -> Unit, delay: Long) {
        try {
            if (hasPendingRequests()) {
                // The also block stores the new task, so hasPendingRequests turns false. A second
                // call before resetState schedules nothing.
                timer.schedule(BiddingTimeoutTask(callback, interstitial = false).also { timeoutTask = it }, delay)
            }
        } catch (exp: Exception) {
            FadsLogger.i(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text, exp.localizedMessage)
            // If scheduling throws, for example on a negative delay or a cancelled Timer, the
            // callback runs at once rather than being lost.
            callback()
        }
    }

    override fun fetchBiddingData(
        model: LineItemNetworksModel?,
        callback: (BiddingDataModel?) -> Unit
    ) {
        taskExecutor.postSerial {
            try {
                var biddingDataModel: BiddingDataModel? = null
                fadsKitBiddingRepository.rewardedAdapters.forEach {
                    // A cached adapter counts as the winner only if its key equals the model on
                    // liid, a non-zero bidding price, network, useBidding, revenue and
                    // orderRevenue. A bid priced 0.0 is never picked here.
                    if (it.key.liid == model?.liid && it.key.biddingPrice == model!!.biddingPrice && it.key.biddingPrice != 0.0 &&
                        it.key.network == model.network && it.key.useBidding.get() == model.useBidding.get() &&
                        it.key.revenue == model.revenue && it.key.orderRevenue == model.orderRevenue
                    ) {
                        // If several entries match, the callback receives the data of the last
                        // one. With no match it receives null.
                        biddingDataModel = it.key.biddingDataModel?.also {
                            it.isBidWin?.set(true)
                        }
                        it.value.notifyBidderWin(biddingDataModel)
                        // The winner leaves the cache, so it is no longer among the adapters
                        // onLineItemClosed walks.
                        fadsKitBiddingRepository.removeRewardedAdapter(model)
                    }
                }
                callback.invoke(biddingDataModel)
            } catch (exp: Exception) {
                FadsLogger.i(LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text, exp.localizedMessage)
                // On any Exception the callback still fires, with null, so the caller is not left
                // waiting.
                callback.invoke(null)
            }
        }
    }

    override fun onRewardedAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        fadsKitBiddingRepository.putRewardedAdapter(modelLineItem, adapter)
    }

    override fun resetCache() {
        // The round's listener is handed to setLoadCallback before the field is cleared. With no
        // listener held, this does nothing.
        rewardedStateListener?.let { fadsKitRepository.setLoadCallback(it) }
        rewardedStateListener = null
    }

    override fun loadLineItems(
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
    ) {
        baseBiddingUseCase.processLineItems("rewarded", networkModelLineItems)
        fadsKitBiddingRepository.rewardedAdapters.forEach {
            // Runs after processLineItems, so every adapter still cached from earlier rounds has
            // its bidding invalidated.
            it.value.onInvalidateBidding()
        }
    }

    override fun createBiddingValues(model: LineItemNetworksModel, data: NetworksDataNames?) =
        baseBiddingUseCase.createBiddingValues(model, data)

    override fun executeLineItemsRequest(
        callbackBiddingReady: () -> Unit,
        callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Only the presence of some bidding item decides whether bidding happens. With none, the
        // caller is told the round is ready without any request or listener.
        val biddingModel = networkModelLineItems.firstOrNull { it.useBidding.get() }
        // Every bid is counted before any request is sent (three bidding items: 3, and the round
        // ends after three responses with data), so an early response cannot end it sooner.
        baseBiddingUseCase.setLoadLimit(networkModelLineItems.count { it.useBidding.get() })
        if (biddingModel != null) {
            val networkNext = AtomicBoolean(false)
            // One listener is created per round and shared by every bidding item below.
            rewardedStateListener = createStateListener(callbackBiddingReady, networkModelLineItems)
            if (networkModelLineItems.isNotEmpty()) {
                networkModelLineItems.forEachIndexed { index, lineItem ->
                    if (lineItem.useBidding.get()) {
                        FadsLogger.i(LogMessages.BIDDING_MODEL_FOUND.text, lineItem)
                        rewardedStateListener?.let { fadsKitRepository.onCallbackResult(it) }
                        // Records that a bidding request went out. tryLoadNextLineItem reads this
                        // flag for the non-bidding items that follow.
                        networkNext.set(true)
                        val data = fadsKitRepository.findNetworkData(lineItem.network)
                        baseBiddingUseCase.notifyLineItemReady(lineItem)
                        callbackToLoadBiddingData(data, lineItem)
                    } else if (baseBiddingUseCase.tryLoadNextLineItem(index, networkModelLineItems, networkNext)) {
                        FadsLogger.i(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                        resetState()
                        resetCache()
                        callbackBiddingReady()
                    }
                }
            } else {
                FadsLogger.i(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                resetState()
                resetCache()
                callbackBiddingReady()
            }
        } else {
            callbackBiddingReady()
        }
    }

    // Completes the bidding round once no bid responses are outstanding.
    private fun finishBiddingRound(
        deque: LinkedBlockingDeque<LineItemNetworksModel>, callbackBiddingReady: () -> Unit
    ) = synchronized(this) {
        // Locking on the controller keeps two listener calls from running this check and the reset
        // at the same time.
        if (baseBiddingUseCase.requestCounter.get() == 0) {
            resetState()
            resetCache()
            baseBiddingUseCase.resetLineItems("rewarded", deque)
            callbackBiddingReady()
        }
    }

    private fun createStateListener(
        callbackBiddingReady: () -> Unit, networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ): RewardedStateListener {
        return object : RewardedStateListener {
            override fun onStateChanged(biddingState: RewardedState) {
                FadsLogger.i(LogMessages.LOADING_STATE_LISTENER_BIDDING.text, biddingState)
                // Only the BIDDING loading state is handled. Every other state is only logged.
                if (biddingState.loadingState == RewardedLoadingState.BIDDING) {
                    if (biddingState.biddingDataModel == null) {
                        // A BIDDING state with no data resets the line items but neither
                        // decrements the counter nor ends the round.
                        baseBiddingUseCase.resetLineItems("rewarded", networkModelLineItems)
                    } else if (baseBiddingUseCase.tryDecrementRequestCounter()) {
                        baseBiddingUseCase.processBiddingData(
                            "rewarded", networkModelLineItems, biddingState.biddingDataModel
                        )
                        finishBiddingRound(
                            networkModelLineItems,
                            callbackBiddingReady
                        )
                    } else {
                        finishBiddingRound(
                            networkModelLineItems,
                            callbackBiddingReady
                        )
                    }
                }
            }
        }
    }
}
