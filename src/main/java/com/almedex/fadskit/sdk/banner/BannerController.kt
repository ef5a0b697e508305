/*
 * Drives a bottom banner built from one container that holds two stacked slots, so one slot can be
 * on screen while the other receives the next loaded ad. Loaded states arrive through the state
 * listener, are posted to the main thread and bound into whichever slot is empty. From there the
 * controller decides whether to show the container, report the shown slot's line item to the use
 * case, or swap the slots. An impression TimerTask on a shared daemon Timer gates those follow-up
 * steps while its reference is set; its end action, posted back to the main thread, clears it,
 * swaps to a waiting slot and may request more loading. needShow carries a pending show request
 * across hides, and applyBannerSize sets the container's layout parameters and slot sizes only
 * while a slot still has no size.
 */
package com.almedex.fadskit.sdk.banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.ads.state.AdLoadCallbacks
import com.almedex.fadskit.ads.state.LoadState
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.BannerStateListener
import com.almedex.fadskit.banner.util.BooleanCallback
import com.almedex.fadskit.device.DisplayScaler
import com.almedex.fadskit.banner.util.hasChildren
import com.almedex.fadskit.banner.util.isEmpty
import com.almedex.fadskit.banner.util.isInvisible
import com.almedex.fadskit.banner.util.isVisible
import com.almedex.fadskit.banner.util.letBoth
import com.almedex.fadskit.banner.util.makeInvisible
import com.almedex.fadskit.banner.util.resetLayout
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.banner.util.show
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Built with a possibly null weak Activity reference. When that reference is absent or cleared, no
 * container or slots are created, and the container-based calls below do nothing because they go
 * through null-safe calls.
 */
internal class BannerController(
    activity: WeakReference<Activity?>?,
    private val taskExecutor: AdScheduler,
    private val displayManager: DisplayScaler,
    private val bannerWaterFlowUseCase: AdLoadCallbacks
) {

    /**
     * Pending show request: cleared by showBanner, set by setNeedShow and by
     * hideBanner(needNotify), and read by showIfNeeded and shouldShowBanner.
     */
    private val needShow = AtomicBoolean(false)
    /**
     * Pixel size computed in applyBannerSize; it stays null until that method has run its sizing
     * branch.
     */
    private var bannerSize: FadsBannerSize? = null
    /**
     * A non-null value means the impression timer counts as running, even after the task has
     * fired, until the end action calls cancelImpressionTimer.
     */
    private var impressionTask: TimerTask? = null
    /**
     * Host view for both slots, created in initBanners; being an internal var, it can also be read
     * or reassigned from elsewhere in the module.
     */
    internal var container: FrameLayout? = null

    /**
     * Two alternating slots: the active one is shown while the other can hold the next ad until
     * checkSwampBanners swaps them.
     */
    private var firstBanner: BannerView? = null
    private var secondBanner: BannerView? = null

    /**
     * Both listeners are built once at construction, so every subscription hands the use case the
     * same instances.
     */
    private var cacheStateListener: BannerStateListener? = onCacheStateListener()
    private var cacheEnabledListener: BooleanCallback? = onCacheEnabledListener()

    init {
        initBanners(activity)
    }

    /**
     * Only LOADED states are acted on; binding is posted to the main thread because it adds and
     * removes views.
     */
    private fun onCacheStateListener() = object : BannerStateListener {
        override fun onStateChanged(state: BannerState) {
            when (state.loadingState) {
                LoadingState.LOADED -> taskExecutor.postMain {
                    addBannerStateToView(state)
                }
                else -> {
                }
            }
        }
    }

    /**
     * true re-subscribes and unpauses loading; false hides without setting needShow, so a later
     * showIfNeeded will not bring the banner back.
     */
    private fun onCacheEnabledListener() = object : BooleanCallback {
        override fun onChanged(value: Boolean) {
            if (value) {
                enableCacheManager()
            } else {
                hideBanner(needNotify = false)
            }
        }
    }

    /**
     * The pending request is cleared first. Subscribing, showing and picking a slot run only while
     * the container is invisible, so a repeat call on a shown banner only re-reports the position.
     */
    fun showBanner() {
        FadsLogger.log(LogMessages.SHOW_BANNER.text, container?.isVisible())
        needShow.set(false)
        container?.run {
            if (isInvisible()) {
                subscribeCacheStateListener()
                show()
                observeReadyBanners()
            }
        }
        notifyBannerPositioned()
    }

    fun showIfNeeded() {
        FadsLogger.log(LogMessages.BANNER_SHOW_IF_NEED.text,needShow.get())
        if (needShow.get()) showBanner()
    }

    /**
     * After this registration, the use case can trigger enableCacheManager or hideBanner through
     * the enabled-state callback.
     */
    fun subscribeCacheEnabledState() {
        cacheEnabledListener?.let {
            bannerWaterFlowUseCase.setAdCallback(it)
            FadsLogger.log(
                LogMessages.BANNER_SUBSCRIBE_BANNER_ENABLED_STATE_PRE_CACHE_MANAGER.text,
                needShow.get()
            )
        }
    }

    /**
     * Hands the loading-state listener to the use case through notifyError; this runs on every
     * show and on every enable.
     */
    private fun subscribeCacheStateListener() {
        cacheStateListener?.let {
            bannerWaterFlowUseCase.notifyError(it)
            FadsLogger.log(
                LogMessages.BANNER_SUBSCRIBE_BANNER_LOADING_STATE_PRE_CACHE_MANAGER.text,
                it
            )
        }
    }

    /**
     * setShowing(true) is called only when both slots report empty and the use case's load state
     * is NONE; the log records the check whenever both slots are empty.
     */
    private fun prepareBannerCall() {
        letBoth(firstBanner, secondBanner) { first, second ->
            if (first.isEmpty() && second.isEmpty()) {
                if (bannerWaterFlowUseCase.getLoadState() == LoadState.NONE)
                    bannerWaterFlowUseCase.setShowing(true)
                FadsLogger.log(
                    LogMessages.CHECK_IF_NEED_CALL_PREPARE_WATER_FLOW.text,
                    first.isEmpty(),
                    second.isEmpty(),
                    bannerWaterFlowUseCase.getLoadState()
                )
            }
        }
    }

    /**
     * Returns first.isEmpty() || second.isEmpty(), so it is true when at least one slot reports
     * empty, and false when letBoth yields null.
     */
    private fun isAnyBannerLoaded(): Boolean {
        return letBoth(firstBanner, secondBanner) { first, second ->
            FadsLogger.log(
                LogMessages.IS_LOADED_ONLY_ONE_BANNER.text,
                first.isEmpty(),
                second.isEmpty()
            )
            first.isEmpty() || second.isEmpty()
        } ?: false
    }

    /**
     * Attached means the container has a parent view; a detached container can still count as
     * visible.
     */
    private fun isContainerAttached() = container?.parent != null
    private fun isContainerVisible() = container?.isVisible() == true

    /**
     * Fills the first slot that reports empty, otherwise the second; when neither is empty the
     * loaded view is not bound. A null state.view skips everything, null slots are logged, and
     * exceptions from binding are logged rather than thrown.
     */
    private fun addBannerStateToView(state: BannerState) {
        try {
            state.view?.let { model->
                letBoth(firstBanner, secondBanner) { first, second ->
                    when {
                        first.isEmpty() -> {
                            bindBannerState(model, first, state)
                        }
                        second.isEmpty() -> {
                            bindBannerState(model, second, state)
                        }
                    }
                } ?: FadsLogger.log(
                    LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text,
                    "firstBanner is null",
                    " secondBanner is null"
                )
            }
        } catch (e: Exception) {
            FadsLogger.log(
                LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text,
                "fetchBannerViews ",
                e.localizedMessage
            )
        }
    }

    /**
     * Synchronized on the controller, so two bindings cannot interleave with each other or with
     * swapBanners. The slot first takes the state's id, creative, revenue and line item, and its
     * children are replaced by the ad view.
     */
    @Synchronized
    private fun bindBannerState(
        model: View,
        resultView: BannerView,
        state: BannerState
    ) {
        with(resultView) {
            bannerId.set(state.liidNetworkId)
            creativeId = state.creativeId
            realRevenueFromNetwork = state.realRevenueFromNetwork
            networkModelLineItem = state.readNetworkModel()
            removeAllViews()
            addView(model)
        }
        // While a timer is set, the view is bound but left hidden for the end action's swap.
        // Otherwise there are three cases: show the banner if it is showable and requested; report
        // this slot's line item if it is the visible one; or try a swap. For example, a visible
        // container, no pending request and a hidden slot alongside a shown one lead to
        // checkSwampBanners, which brings this slot up.
        if (isTimerNotRunning()) {
            when {
                shouldShowBanner() -> showBanner()
                isContainerVisible() -> {
                    if (resultView.isVisible()) {
                        loadLineItem(resultView, state.readNetworkModel())
                        startWaterFlowIfAllowed()
                    } else {
                        checkSwampBanners()
                    }
                }
                else -> {
                    FadsLogger.log(
                        LogMessages.BANNER_ADDED_TO_VIEW_TRY_TO_SHOW_ERROR.text,
                        "Banner isEmptyChild(): ",
                        resultView.isEmpty(),
                        resultView.bannerId.get(),
                        resultView.isVisible(),
                        isContainerVisible(),
                        state.networkName
                    )
                }
            }
        }
        FadsLogger.log(
            LogMessages.BANNER_ADDED_TO_VIEW.text,
            "Banner isEmptyChild(): ",
            resultView.isEmpty(),
            resultView.bannerId.get(),
            resultView.isVisible(),
            isContainerVisible(),
            state.networkName
        )
    }

    /**
     * Needs a visible container, at least one visible slot and a pending request in needShow.
     */
    private fun shouldShowBanner() = isBannerShowable() && isNeedShow()

    // Hides and clears the shown banner, then makes the preloaded one active.
    @Synchronized
    private fun swapBanners(
        swampBanner: BannerView,
        viewBanner: BannerView
    ) {
        // The outgoing slot loses its content and its active flag, so the empty checks and
        // areInActive treat it as free for the next loaded ad.
        swampBanner.apply {
            makeInvisible()
            isActiveBanner.set(false)
            removeAllViews()
        }
        viewBanner.apply {
            isActiveBanner.set(true)
            // The incoming slot is shown and reported only when the container is visible and
            // attached; otherwise it stays active but hidden until observeReadyBanners shows it.
            if (isContainerVisible() && isContainerAttached()) {
                show()
                loadLineItem(viewBanner, viewBanner.networkModelLineItem)
                // A ready use case gets setShowing(true); otherwise startWaterFlowIfAllowed
                // decides whether to call setShowing(false).
                if (bannerWaterFlowUseCase.isReady) {
                    bannerWaterFlowUseCase.setShowing(true)
                } else {
                    startWaterFlowIfAllowed()
                }
            }
        }
    }

    private fun startWaterFlowIfAllowed() {
        FadsLogger.log(
            LogMessages.BANNER_WATER_FLOW_START_IF_ALLOWED.text,
            isContainerVisible(),
            isContainerAttached(),
            isAnyBannerLoaded()
        )
        // && binds tighter than ||, so this reads (visible and attached) or isAnyBannerLoaded().
        // For example, a hidden container with one empty slot still calls setShowing(false).
        if (isContainerVisible() && isContainerAttached() || isAnyBannerLoaded()) {
            bannerWaterFlowUseCase.setShowing(false)
        }
    }

    /**
     * A failed add is logged and swallowed; the slot field is still assigned, but the slot has no
     * parent.
     */
    private fun addBannerViewSafely(resultView: FrameLayout, bannerView: View) {
        try {
            resultView.addView(bannerView)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text, bannerView.toString())
        }
    }

    /**
     * Passes the slot's line item to the use case, then wipes the slot's metadata, so a later call
     * for the same slot finds a null item and only logs. The impression timer starts only for a
     * non-zero liid. A null item leaves the slot's metadata untouched.
     */
    private fun loadLineItem(
        view: BannerView,
        lineItem: LineItemNetworksModel?
    ) {
        lineItem?.let { model ->
            bannerWaterFlowUseCase.setLineItem(model)
            resetBannerView(view)
            if (model.liid.get() != 0) {
                showImpressionTimer()
            }
        } ?: FadsLogger.log(LogMessages.BANNER_IMPRESSION_MODEL_IS_NULL.text, lineItem)
    }

    private fun resetBannerView(
        view: BannerView
    ) {
        view.run {
            // -1 marks a slot with no bound id; observeReadyBanners checks for this value.
            bannerId.set(-1)
            creativeId = null
            realRevenueFromNetwork = null
            networkModelLineItem = null
        }
    }

    /**
     * The delay is the use case's startTimeMillis. The task fires on the shared Timer's thread, so
     * it only posts the end action to the main thread.
     */
    private fun showImpressionTimer() {
        FadsLogger.log(LogMessages.TIMER_DELAY_SHOW_START_IS_RUNNING.text, true)
        val delay = bannerWaterFlowUseCase.startTimeMillis
        try {
            FadsLogger.log(
                LogMessages.TIMER_DELAY_SHOW_START.text,
                bannerWaterFlowUseCase.startTimeMillis,
                isBannerShowable()
            )
            val task = object : TimerTask() {
                override fun run() {
                    taskExecutor.postMain(createImpressionEndAction())
                }
            }
            // The field is set before scheduling, so if schedule throws (for example on a negative
            // delay), the immediately posted end action still finds and clears it.
            impressionTask = task
            timer.schedule(task, delay)
        } catch (e: Exception) {
            taskExecutor.postMain(createImpressionEndAction())
            FadsLogger.log(LogMessages.TIMER_DELAY_SHOW_ERROR.text, e.localizedMessage)
        }
    }

    /**
     * Cancelling a task that already ran has no effect; nulling the field is what makes
     * isTimerNotRunning true again.
     */
    private fun cancelImpressionTimer() {
        runSafely {
            impressionTask?.cancel()
            impressionTask = null
            FadsLogger.log(LogMessages.TIMER_DELAY_SHOW_START_IS_RUNNING.text, impressionTask)
        }
    }

    /**
     * The first slot wins when both report visible.
     */
    private fun getVisibleBanner(): View? {
        return when {
            firstBanner?.isVisible() == true -> firstBanner
            secondBanner?.isVisible() == true -> secondBanner
            else -> null
        }
    }

    /**
     * Reports the visible slot with its current width and height, which are 0 before the view has
     * been laid out. Nothing is sent when no slot is visible or any part of the listener chain is
     * null.
     */
    private fun notifyBannerPositioned() {
        getVisibleBanner()?.run {
            FadsKitComponent.activity?.listener?.FAdsBannerPosition(this, width, height)
        }
    }

    /**
     * Checks only the field, so a task that has fired but whose end action has not run yet still
     * counts as running.
     */
    private fun isTimerNotRunning() =
        null == impressionTask.also {
            FadsLogger.log(LogMessages.TIMER_DELAY_SHOW_START_IS_NOT_RUNNING.text, it == null)
        }

    /**
     * If neither slot is active with content and no timer is set, the first slot becomes active
     * and is shown even when empty. It reports its line item only if it holds children and still
     * has an id or item, and loading is requested in both branches. Otherwise the slot already
     * flagged active is shown and handled by sendRequestWithoutTimer, with the first slot checked
     * first.
     */
    private fun observeReadyBanners() {
        letBoth(firstBanner, secondBanner) { first, second ->
            when {
                first.areInActive() && second.areInActive() && isTimerNotRunning() -> {
                    first.isActiveBanner.set(true)
                    first.show()
                    if (first.hasChildren() && ((first.bannerId.get() != -1 || first.networkModelLineItem != null))) {
                        loadLineItem(first, first.networkModelLineItem)
                        startWaterFlowIfAllowed()
                    } else {
                        FadsLogger.log(LogMessages.BANNER_COLD_WF.text, first.isEmpty())
                        startWaterFlowIfAllowed()
                    }
                }
                first.isActiveBanner.get() -> {
                    first.show()
                    sendRequestWithoutTimer(first)
                }
                second.isActiveBanner.get() -> {
                    second.show()
                    sendRequestWithoutTimer(second)
                }
                else -> {
                    FadsLogger.log(LogMessages.BANNER_STATE_ERROR.text)
                }
            }
            FadsLogger.log(
                LogMessages.SHOW_READY_BANNER.text,
                "firstBanner isVisible:",
                first.isVisible(),
                "first.childCount: ",
                first.childCount,
                "secondBanner isVisible:",
                second.isVisible(),
                "second.childCount: ",
                second.childCount
            )
            FadsLogger.log(
                LogMessages.SHOW_READY_BANNER.text,
                "firstBanner isActive:",
                first.isActiveBanner.get(),
                "first.childCount: ",
                first.childCount,
                "secondBanner isActive:",
                second.isActiveBanner.get(),
                "second.childCount: ",
                second.childCount
            )
        }
    }

    /**
     * True when the slot is empty or not flagged active; an active slot whose views were removed
     * therefore counts as inactive.
     */
    private fun BannerView.areInActive() = (isEmpty() || !isActiveBanner.get())

    /**
     * Does nothing while a timer is set. With at least one empty slot and a showable banner, it
     * reports this slot's line item, then either marks the use case as showing or defers to
     * startWaterFlowIfAllowed; in any other case it tries a swap.
     */
    private fun sendRequestWithoutTimer(view: BannerView) {
        FadsLogger.log(LogMessages.BANNER_WF_SEND_REQUEST_WITHOUT_TIMER.text, bannerWaterFlowUseCase.isReady)
        if (isTimerNotRunning()) {
            when {
                isAnyBannerLoaded() && isBannerShowable() -> {
                    if (bannerWaterFlowUseCase.isReady) {
                        loadLineItem(view, view.networkModelLineItem)
                        bannerWaterFlowUseCase.setShowing(true)
                    } else {
                        loadLineItem(view, view.networkModelLineItem)
                        startWaterFlowIfAllowed()
                    }
                }
                else -> checkSwampBanners()
            }
        }
    }

    /**
     * Sizes are in dp: 320x50 for the standard banner and 728x90 for the leaderboard.
     */
    private fun createBannerSize(useLeaderboard: Boolean): FadsBannerSize {
        return if (useLeaderboard) {
            FadsBannerSize(
                TYPE_AD_LEADERBOARD_WIDTH,
                TYPE_AD_LEADERBOARD_HEIGHT
            )
        } else {
            FadsBannerSize(TYPE_AD_BANNER_WIDTH, TYPE_AD_BANNER_HEIGHT)
        }
    }

    /**
     * Skipped once both slots report a size. The use case receives the dp size, while the
     * container and slots get pixel values from dpToPx; a scaler that doubles would turn 320x50
     * into 640x100. The container is pinned to the bottom and centred horizontally.
     */
    fun applyBannerSize(useLeaderboard: Boolean) {
        runSafely {
            letBoth(firstBanner, secondBanner) { first, second ->
                if (first.bannerSize == null || second.bannerSize == null) {
                    val requestedSize = createBannerSize(useLeaderboard)
                    bannerWaterFlowUseCase.setBannerSize(requestedSize)
                    val dpWidth = requestedSize.bannerWidth
                    val dpHeight = requestedSize.bannerHeight
                    val convertedSize = FadsBannerSize(
                        displayManager.dpToPx(dpWidth),
                        displayManager.dpToPx(dpHeight)
                    )
                    bannerSize = convertedSize
                    val params = FrameLayout.LayoutParams(
                        convertedSize.bannerWidth,
                        convertedSize.bannerHeight
                    )
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    container?.layoutParams = params
                    firstBanner?.setAdSize(convertedSize)
                    secondBanner?.setAdSize(convertedSize)
                    FadsLogger.log(
                        LogMessages.BANNER_VIEW_SIZE.text,
                        convertedSize.bannerWidth,
                        convertedSize.bannerHeight
                    )
                }
            }
        }
    }

    fun getBannerSize(): FadsBannerSize? = bannerSize

    fun isNeedShow(): Boolean = needShow.get()

    fun setNeedShow(isNeedShow: Boolean) {
        needShow.set(isNeedShow)
        FadsLogger.log(LogMessages.BANNER_IS_NEED_SHOW_AFTER_HIDE.text, needShow.get())
    }

    fun getContainer(): View? = container

    /**
     * Hides only the container, leaving slot visibility and the timer untouched. needNotify
     * becomes the pending request, so showIfNeeded restores the banner only when it was true.
     */
    fun hideBanner(needNotify: Boolean) {
        container?.apply {
            if (!isInvisible())
                makeInvisible()
        }
        needShow.set(needNotify)
        FadsLogger.log(LogMessages.HIDE_BANNER.text, container?.isVisible(), needShow.get())
    }

    /**
     * The work is posted to the main thread, so this log line runs before the subscription,
     * unpause and prepare steps.
     */
    fun enableCacheManager() {
        taskExecutor.postMain {
            subscribeCacheStateListener()
            bannerWaterFlowUseCase.setPaused(false)
            prepareBannerCall()
        }
        FadsLogger.log(LogMessages.BANNER_ENABLE_CACHE_MANAGER.text)
    }

    /**
     * Requires the container and at least one slot to be visible; attachment is not checked.
     */
    fun isBannerShowable(): Boolean {
        return container?.isVisible() == true && (firstBanner?.isVisible() == true || secondBanner?.isVisible() == true)
    }

    /**
     * Runs on the main thread once the delay ends. Clearing the timer first lets checkSwampBanners
     * and later bindings act. When nothing is showable it only clears the timer, so a waiting slot
     * stays hidden until another show or bind.
     */
    private fun createImpressionEndAction(): () -> Unit = {
        FadsLogger.log(
            LogMessages.TIMER_DELAY_SHOW_BANNER_END.text,
            bannerWaterFlowUseCase.startTimeMillis,
            isBannerShowable(),
            isContainerVisible()
        )
        cancelImpressionTimer()
        if (isBannerShowable()) {
            FadsLogger.log(LogMessages.BANNER_CALL_PREPARE_WATER_FLOW.text, isBannerShowable())
            checkSwampBanners()
            startWaterFlowIfAllowed()
        }
    }

    /**
     * A swap happens only when one slot is visible and the other holds children but is invisible;
     * any other combination is only logged.
     */
    private fun checkSwampBanners() {
        letBoth(firstBanner, secondBanner) { first, second ->
            FadsLogger.log(
                LogMessages.SWAMP_BANNERS.text,
                "firstBanner isVisible: ",
                first.isVisible(),
                "secondBanner isVisible: ",
                second.isVisible(),
                first.hasChildren(),
                second.hasChildren()
            )
            when {
                first.isVisible() && second.hasChildren() && second.isInvisible() -> swapBanners(
                    first,
                    second
                )
                second.isVisible() && first.hasChildren() && first.isInvisible() -> swapBanners(
                    second,
                    first
                )
                else -> {
                    FadsLogger.log(
                        LogMessages.SWAMP_BANNERS.text,
                        " !ERROR!: firstBanner isVisible: ",
                        first.isVisible(),
                        "secondBanner isVisible: ",
                        second.isVisible(),
                        first.hasChildren(),
                        second.hasChildren()
                    )
                }
            }
        }
    }

    private fun createBannerView(parent: View): BannerView =
        BannerView(parent.context)

    /**
     * The container is built on the activity's base context, tagged, and starts invisible, with
     * both slots added and hidden; without an activity, the container and slot fields stay null.
     */
    private fun initBanners(activity: WeakReference<Activity?>?) {
        activity?.get()?.run {
            container = FrameLayout(baseContext)
                .apply {
                    resetLayout()
                    tag = MAIN_BANNER_TAG
                    makeInvisible()
                }
                .also { resultView ->
                    firstBanner = createBannerView(resultView).also {
                        addBannerViewSafely(resultView, it)
                        it.makeInvisible()
                    }
                    secondBanner = createBannerView(resultView).also {
                        addBannerViewSafely(resultView, it)
                        it.makeInvisible()
                    }
                }
        } ?: FadsLogger.log(LogMessages.ACTIVITY_IS_NULL.text, "init BannerPreCacheManager")
    }

    companion object {
        private const val MAIN_BANNER_TAG = "main_banner_container"

        /**
         * One daemon Timer is shared by every controller, so impression tasks from all instances
         * run one after another on its single thread, and the timer does not keep the process
         * alive.
         */
        private val timer = Timer(true)

        private const val TYPE_AD_BANNER_WIDTH = 320
        private const val TYPE_AD_BANNER_HEIGHT = 50

        private const val TYPE_AD_LEADERBOARD_WIDTH = 728
        private const val TYPE_AD_LEADERBOARD_HEIGHT = 90
    }
}
