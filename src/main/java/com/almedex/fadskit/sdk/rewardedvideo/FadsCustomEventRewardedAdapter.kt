/*
 * Wraps one rewarded ad event, chosen by class name, and turns its callbacks into rewarded state
 * updates on the component's retry policy, while giving the SDK calls to bid, load, show and
 * invalidate it. The constructor runs init, which gets the component, builds the listener, creates
 * the event through the factory and enqueues the event's lifecycle listener. If any of that
 * throws, the error is only logged and the fields stay null, so later null-safe calls skip the
 * event. Five atomic flags keep each gated state to one publication per load cycle, and
 * loadCustomRewarded clears all of them before it asks the event to load.
 */
package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.sdk.factories.FadsCustomEventRewardedAdapterFactory
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.RewardedState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * className picks the event through the factory and labels every published state; localExtras and
 * serverExtras are passed unchanged to both the bidding and the load calls and appear in most log
 * lines.
 */
internal class FadsCustomEventRewardedAdapter(
    private val className: String,
    private val localExtras: Map<String, Any>,
    private val serverExtras: Map<String, String>
) {

    /**
     * Null when the factory failed or after onInvalidate; every use is null-safe, so calls on a
     * missing event do nothing and raise no error.
     */
    private var customEventRewarded: FadsCustomEventRewardedAd? = null

    /**
     * Replaced through setServiceLocator; while it is null, callbacks publish no state and only
     * log the CURRENT_REWARDED_STATE line.
     */
    @Volatile
    private var fadsKitServiceLocator: FadsKitComponent? = null

    /**
     * Built once in init; if getInstance threw first, it stays null and both loadBidding and
     * loadCustomRewarded skip the event entirely.
     */
    @Volatile
    private var fadsRewardedVideoListener: FadsRewardedVideoListener? = null

    /**
     * Set by the first load success of a cycle and cleared by expiry, close, playback error or a
     * new load; isRewardedReady returns this value.
     */
    private val isVideoReady = AtomicBoolean(false)
    /**
     * Once set, it blocks further FAILED states and any PLAY_ERROR state until loadCustomRewarded
     * clears it.
     */
    private val isVideoFailed = AtomicBoolean(false)
    /**
     * Ensures only the first bidding error per load cycle publishes a BIDDING state; later errors
     * are only logged.
     */
    private val isRewardBiddingError = AtomicBoolean(false)
    /**
     * Ensures only the first bidding result per load cycle publishes a BIDDING state carrying the
     * bidding data.
     */
    private val isRewardBiddingLoaded = AtomicBoolean(false)
    /**
     * Lets only the first start per cycle publish STARTED, so a repeated start callback does not
     * count as a second impression.
     */
    private val isImpressionReceived = AtomicBoolean(false)

    init {
        init()
    }

    // Forwards the ad network callbacks as rewarded state changes
    private fun fadsRewardedVideoListener(): FadsRewardedVideoListener = object : FadsRewardedVideoListener {
        // Publishes BIDDING with null params and the error message, which is how it differs from a
        // bid result in the same state. The log line runs even when no component is set.
        override fun onBiddingError(messages: LogMessages, reason: String?) {
            fadsKitServiceLocator?.let {
                if (!isRewardBiddingError.get()) {
                    isRewardBiddingError.set(true)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = null,
                            state = RewardedLoadingState.BIDDING,
                            className = className,
                            logMessage = messages
                        )
                    )
                }
            }
            FadsLogger.log(LogMessages.REWARDED_LOAD_BIDDING_ERROR.text, className, reason, serverExtras.toString())
        }

        // Publishes BIDDING with the bidding data as params. Because the flag is cleared only by
        // loadCustomRewarded, a second bidding round in the same cycle is logged but not
        // published.
        override fun onBiddingLoaded(biddingDataModel: BiddingDataModel?) {
            fadsKitServiceLocator?.let {
                if (!isRewardBiddingLoaded.get()) {
                    isRewardBiddingLoaded.set(true)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = biddingDataModel,
                            state = RewardedLoadingState.BIDDING,
                            className = className
                        )
                    )
                }
            }
            FadsLogger.log(LogMessages.REWARDED_LOAD_BIDDING_OK.text, biddingDataModel, className, localExtras.toString(), serverExtras.toString())
        }

        // Has no flag, so each expiry publishes EXPIRED, and isRewardedReady returns false until
        // the next load success.
        override fun onRewardedExpired() {
            fadsKitServiceLocator?.let {
                isVideoReady.set(false)
                it.retryPolicy.setRewardedLoadingState(
                    RewardedState(
                        params = null,
                        state = RewardedLoadingState.EXPIRED,
                        className = className
                    )
                )
                FadsLogger.log(LogMessages.AD_IS_EXPIRED.text, className, localExtras.toString(), serverExtras.toString())
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.EXPIRED, className)
        }

        // Clicks are not deduplicated: every click publishes a separate CLICKED state.
        override fun onRewardedVideoClicked() {
            fadsKitServiceLocator?.let {
                it.retryPolicy.setRewardedLoadingState(
                    RewardedState(
                        params = null,
                        state = RewardedLoadingState.CLICKED,
                        className = className
                    )
                )
                FadsLogger.log(LogMessages.REWARDED_STATE_CLICKED.text, className, localExtras.toString(), serverExtras.toString())
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.CLICKED, className)
        }

        // Clearing readiness here means a closed ad is not reported as ready until it loads again.
        override fun onRewardedVideoClosed() {
            fadsKitServiceLocator?.let {
                isVideoReady.set(false)
                it.retryPolicy.setRewardedLoadingState(
                    RewardedState(
                        params = null,
                        state = RewardedLoadingState.CLOSED,
                        className = className
                    )
                )
                FadsLogger.log(LogMessages.REWARDED_STATE_CLOSED.text, className, localExtras.toString(), fadsKitServiceLocator)
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.CLOSED, className)
        }

        // Has no flag, so each completion callback publishes COMPLETED.
        override fun onRewardedVideoCompleted() {
            fadsKitServiceLocator?.let {
                it.retryPolicy.setRewardedLoadingState(
                    RewardedState(
                        params = null,
                        state = RewardedLoadingState.COMPLETED,
                        className = className
                    )
                )
                FadsLogger.log(LogMessages.REWARDED_STATE_COMPLETED.text, className, localExtras.toString(), serverExtras.toString())
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.COMPLETED, className)
        }

        // Example: a success and then a failure leaves isVideoReady true, so the failure is
        // ignored and LOADED stands. Two failures in a row publish FAILED only once.
        override fun onRewardedVideoLoadFailure(errorCode: LogMessages) {
            fadsKitServiceLocator?.let {
                // In rare cases It could be called before onRewardedVideoLoadSuccess, so
                // we need to save isVideoReady from rewriting by false
                if (!isVideoFailed.get() && !isVideoReady.get()) {
                    isVideoFailed.set(true)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = null,
                            state = RewardedLoadingState.FAILED,
                            className = className,
                            logMessage = errorCode
                        )
                    )
                    FadsLogger.log(LogMessages.REWARDED_REQUEST_ERROR.text, className, localExtras.toString(), serverExtras.toString(), errorCode.text)
                }
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.FAILED, className)
        }

        // Revenue and creative id are read before the readiness check and stay null when there is
        // no event. Only the first success per cycle publishes LOADED with them.
        override fun onRewardedVideoLoadSuccess() {
            var cpm: String? = null
            var creativeId: String? = null
            customEventRewarded?.let {
                cpm = it.getRevenue()
                creativeId = it.getCreativeId()
            }
            fadsKitServiceLocator?.let {
                if (!isVideoReady.get()) {
                    isVideoReady.set(true)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = null,
                            state = RewardedLoadingState.LOADED,
                            className = className,
                            cpm = cpm,
                            creativeId = creativeId
                        )
                    )
                    FadsLogger.log(
                        LogMessages.REWARDED_REQUEST_SUCCESS.text, className, cpm, creativeId, localExtras.toString(),
                        serverExtras.toString()
                    )
                }
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.LOADED, className)
        }

        // Readiness is cleared here, so a second playback error in the same cycle fails the check
        // and is only logged.
        override fun onRewardedVideoPlaybackError(errorCode: LogMessages) {
            fadsKitServiceLocator?.let {
                // Only a loaded video that has not already failed reports a playback error
                if (!isVideoFailed.get() && isVideoReady.get()) {
                    isVideoReady.set(false)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = null,
                            state = RewardedLoadingState.PLAY_ERROR,
                            className = className,
                            logMessage = errorCode
                        )
                    )
                    FadsLogger.log(LogMessages.REWARDED_STATE_LOADING_ERROR.text, className, localExtras.toString(), serverExtras.toString(), errorCode)
                }
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.PLAY_ERROR, className)
        }

        // STARTED is the impression signal; it is published once per cycle and returns only after
        // loadCustomRewarded clears the flag.
        override fun onRewardedVideoStarted() {
            fadsKitServiceLocator?.let {
                if (!isImpressionReceived.get()) {
                    isImpressionReceived.set(true)
                    it.retryPolicy.setRewardedLoadingState(
                        RewardedState(
                            params = null,
                            state = RewardedLoadingState.STARTED,
                            className = className
                        )
                    )
                    FadsLogger.log(LogMessages.REWARDED_STATE_LOADING_READY.text, className, localExtras.toString(), serverExtras.toString())
                }
            }
            FadsLogger.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.STARTED, className)
        }
    }

    /**
     * The component is fetched first because addLifeCycleManager reads its retry policy, and the
     * listener is built before the event exists. NoClassDefFoundError is an Error, not an
     * Exception, so it needs its own catch when the event's class cannot be loaded.
     */
    private fun init() {
        try {
            fadsKitServiceLocator = FadsKitComponent.getInstance()
            fadsRewardedVideoListener = fadsRewardedVideoListener()
            customEventRewarded = FadsCustomEventRewardedAdapterFactory.create(className)
            addLifeCycleManager()
            FadsLogger.log(LogMessages.REWARDED_TRY_TO_CREATE_ADAPTER.text, className, localExtras.toString(), serverExtras.toString())
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.text, className, localExtras.toString(), serverExtras.toString(), e.localizedMessage)
        } catch (er: NoClassDefFoundError) {
            FadsLogger.log(LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.text, className, localExtras.toString(), serverExtras.toString(), er.localizedMessage)
        }
    }

    /**
     * Enqueues the event's lifecycle listener on the retry policy; with no event, null is passed.
     * Any exception is logged and not rethrown.
     */
    fun addLifeCycleManager() {
        try {
            fadsKitServiceLocator?.let {
                it.retryPolicy?.enqueuePendingItem(customEventRewarded?.getLifecycleListener())
            }
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.LIFECYCLE_LISTENER_STATE_IS.text, e.localizedMessage)
        }
    }

    /**
     * Returns null after onInvalidate or when the factory failed.
     */
    @Synchronized
    fun customEventRewarded(): FadsCustomEventRewardedAd? {
        return customEventRewarded
    }

    /**
     * Returns false if the logging call throws before the flag is read.
     */
    fun isRewardedReady(): Boolean {
        var isReady = false
        try {
            FadsLogger.log(LogMessages.REWARDED_STATE_IS_VIDEO_READY.text, className, localExtras.toString(), serverExtras.toString(), isVideoReady.get())
            isReady = isVideoReady.get()
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.REWARDED_STATE_IS_VIDEO_READY.text, className, localExtras.toString(), serverExtras.toString(), e.localizedMessage)
        }
        return isReady
    }

    /**
     * Results come back through onBiddingLoaded or onBiddingError on the same listener. This call
     * does not clear the bidding flags.
     */
    fun loadBidding() {
        try {
            FadsLogger.log(LogMessages.REWARDED_LOAD_BIDDING_OK.text, null, className, localExtras.toString(), serverExtras.toString())
            fadsRewardedVideoListener?.let {
                customEventRewarded?.loadBidding(
                    it,
                    localExtras,
                    serverExtras
                )
            }
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.REWARDED_LOAD_BIDDING_ERROR.text, className + e.localizedMessage)
        }
    }

    /**
     * All flags are cleared first, so callbacks from the previous load cannot block this cycle's
     * states. Nothing loads and nothing is reported when the component, its activity or the
     * listener is null.
     */
    fun loadCustomRewarded() {
        try {
            isVideoReady.set(false)
            isVideoFailed.set(false)
            isRewardBiddingLoaded.set(false)
            isRewardBiddingError.set(false)
            isImpressionReceived.set(false)
            fadsKitServiceLocator?.let {
                it.activity?.let { activity ->
                    fadsRewardedVideoListener?.let { listener ->
                        customEventRewarded?.loadCustomEvent(
                            activity, listener,
                            localExtras,
                            serverExtras
                        )
                        FadsLogger.log(LogMessages.REWARDED_REQUEST_TO_LOAD.text, className, localExtras.toString(), serverExtras.toString())
                    }
                }
            }
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.REWARDED_STATE_LOADING_ERROR.text, className, localExtras.toString(), serverExtras.toString(), e.localizedMessage)
            // The flags were cleared above, so this failure passes the guard in
            // onRewardedVideoLoadFailure and publishes FAILED when a component is set.
            fadsRewardedVideoListener?.onRewardedVideoLoadFailure(LogMessages.REWARDED_STATE_LOADING_ERROR)
        }
    }

    /**
     * The event reports the loss itself only when it exists and holds its own bidding data;
     * otherwise the loss goes through the passed model's bid, and nothing happens if that is null
     * as well.
     */
    fun notifyBidderLoss(biddingDataModel: BiddingDataModel?) {
        try {
            // The fallback runs when the event holds no bid of its own (it only bid) or is null, for
            // example after onInvalidate. The loss is then reported through the bid held by
            // biddingDataModel.
            customEventRewarded?.takeIf { it.biddingDataModel() != null }?.notifyBidderLoss() ?: run { biddingDataModel?.bidWithNotification?.notifyLoss() }
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, className, e.localizedMessage)
        }
    }

    /**
     * Unlike the other calls, this has no try block, so an exception from the event reaches the
     * caller.
     */
    fun notifyBidderWin(biddingDataModel: BiddingDataModel?) {
        customEventRewarded?.notifyBidderWin(biddingDataModel)
    }

    /**
     * If the event's onInvalidate throws, the reference is kept, because the assignment below is
     * skipped. Otherwise the event is dropped and later show and load calls do nothing.
     */
    fun onInvalidate() {
        try {
            customEventRewarded?.onInvalidate()
            customEventRewarded = null
            FadsLogger.log(LogMessages.ON_INVALIDATE_OK.text, className, serverExtras)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.text, className, serverExtras)
        }
    }

    /**
     * Releases only the event's bidding state and keeps the event, so it can still be loaded and
     * shown.
     */
    @Synchronized
    fun onInvalidateBidding() {
        try {
            customEventRewarded?.onInvalidateBidding()
            FadsLogger.log(LogMessages.ON_INVALIDATE_BIDDING_OK.text, className, serverExtras)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.text, className, serverExtras)
        }
    }

    /**
     * Passing null stops all state publishing, while callbacks keep writing their log lines.
     */
    @Synchronized
    fun setServiceLocator(fadsKitServiceLocator: FadsKitComponent?) {
        this.fadsKitServiceLocator = fadsKitServiceLocator
    }

    /**
     * The show log line is written only after show returns. An exception is logged with the
     * loading-error message and is not passed to the listener.
     */
    fun show() {
        try {
            customEventRewarded?.show()
            FadsLogger.log(LogMessages.REWARDED_CLICK_TO_SHOW.text, className, localExtras.toString(), serverExtras.toString())
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.REWARDED_STATE_LOADING_ERROR.text, className, localExtras.toString(), serverExtras.toString(), e.localizedMessage)
        }
    }
}
