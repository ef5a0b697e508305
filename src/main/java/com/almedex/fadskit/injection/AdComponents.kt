/*
 * Builds and holds the three ad flows (interstitial, rewarded and banner) and a session tracker,
 * creating each one on first access through lazy. Each flow gets a new WaterFallController from
 * createAdCache, plus its own network selector, its own timer and a bidding loader. The three
 * loaders each get their own BidProcessor but share one BiddingCacheStore, and the three flows
 * share one AdRequestParams. Every piece receives the same scheduler, params provider, state
 * contract and weak Activity reference that were passed to the constructor.
 */
package com.almedex.fadskit.injection

import android.app.Activity
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.analytics.SessionTracker
import com.almedex.fadskit.ads.state.AdLoadCallbacks
import com.almedex.fadskit.ads.state.AdRequestParams
import com.almedex.fadskit.ads.state.AdStateController
import com.almedex.fadskit.ads.state.AdStateFlagsImpl
import com.almedex.fadskit.ads.state.AdStatusListener
import com.almedex.fadskit.ads.state.AdTimerImpl
import com.almedex.fadskit.ads.state.BannerWaterFlow
import com.almedex.fadskit.ads.state.InterstitialWaterFlow
import com.almedex.fadskit.ads.state.RewardedWaterFlow
import com.almedex.fadskit.ads.state.WaterFallController
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.bidding.BidCacheUpdater
import com.almedex.fadskit.bidding.BidProcessor
import com.almedex.fadskit.bidding.BiddingCacheStore
import com.almedex.fadskit.bidding.BiddingCallbacks
import com.almedex.fadskit.bidding.BiddingManager
import com.almedex.fadskit.bidding.BiddingPriceUpdater
import com.almedex.fadskit.bidding.InterstitialBiddingController
import com.almedex.fadskit.bidding.PriceMapProcessor
import com.almedex.fadskit.bidding.RewardedBiddingController
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.network.selection.BannerNetworkSelector
import com.almedex.fadskit.network.selection.InterstitialNetworkSelector
import com.almedex.fadskit.network.selection.RewardedNetworkSelector
import com.almedex.fadskit.task.TaskExecutorProvider
import java.lang.ref.WeakReference

internal typealias SdkServices = AdComponents

internal class AdComponents(
    private val activityRef: WeakReference<Activity>,
    private val taskExecutor: AdScheduler,
    private val analyticsUseCase: ParamsProvider,
    /**
     * Реализация доступа ко времени
     */
    dateTimeManager: DateUtils,
    private val fadsKitRepository: AdsStateContract
) {
    /**
     * These four getters add nothing of their own: each returns the lazy property it names. So
     * interstitial and eventTracker give the same instance, and the first read of either one
     * builds it.
     */
    val interstitial get() = eventTracker
    val rewarded get() = nativePresenter
    val banner get() = bannerController
    val sessionState get() = sessionManager

    /**
     * Lazy is synchronized by default, so concurrent first reads still build a single
     * InterstitialWaterFlow.
     */
    val eventTracker: AdStatusListener by lazy {
        createEventTrackerAdapter()
    }

    /**
     * Сессии
     */
    val sessionManager: SessionTracker by lazy {
        SessionTracker(dateTimeManager, fadsKitRepository)
    }

    /**
     * Reads interstitialLoader and configProvider, which are declared further down. This works
     * because lazy bodies run only after the constructor has created every delegate. It would fail
     * if such a body were triggered from an initializer placed above those declarations.
     */
    private fun createEventTrackerAdapter() = InterstitialWaterFlow(
        taskExecutor = taskExecutor,
        baseWaterFlowUseCase = createAdCache(),
        analyticsUseCase = analyticsUseCase,
        biddingUseCase = interstitialLoader,
        findModelWithMaxPriceUseCase = InterstitialNetworkSelector(fadsKitRepository),
        fadsKitRepository = fadsKitRepository,
        timersManagerWaterFlow = AdTimerImpl(),
        configProvider
    )

    /**
     * Created once and handed to all three bidding loaders, so they all work on one store
     * instance.
     */
    private val bidderFactory: BiddingCacheStore by lazy(BidderFactoryProvider)

    /**
     * One AdRequestParams instance, passed positionally as the last argument to all three flows.
     */
    private val configProvider: AdRequestParams by lazy(DefaultConfigProvider)

    val bannerController: AdLoadCallbacks
            by lazy { createBannerController() }

    private fun createBannerController() = BannerWaterFlow(
        baseWaterFlowUseCase = createAdCache(),
        taskExecutor = taskExecutor,
        analyticsUseCase = analyticsUseCase,
        biddingUseCase = adLoader,
        findModelWithMaxPriceUseCase = BannerNetworkSelector(fadsKitRepository),
        fadsKitRepository = fadsKitRepository,
        timersManagerWaterFlow = AdTimerImpl(),
        configProvider
    )

    val nativePresenter: AdStateController
            by lazy { createNativePresenter() }

    private fun createNativePresenter() = RewardedWaterFlow(
        baseWaterFlowUseCase = createAdCache(),
        adScheduler = taskExecutor,
        analyticsUseCase = analyticsUseCase,
        biddingUseCase = rewardedLoader,
        findModelWithMaxPriceUseCase = RewardedNetworkSelector(fadsKitRepository),
        fadsKitRepository = fadsKitRepository,
        timersManagerWaterFlow = AdTimerImpl(),
        configProvider
    )

    /**
     * Called once per flow, so each flow owns a separate WaterFallController, AdStateFlagsImpl and
     * AdTimerImpl rather than sharing that state.
     */
    private fun createAdCache() = WaterFallController(
        taskExecutor,
        AdStateFlagsImpl(),
        TaskExecutorProvider.getExecutor(activityRef),
        AdTimerImpl(), analyticsUseCase, fadsKitRepository
    )

    // <editor-fold desc="DI Bidder">
    private val adLoader: BiddingCallbacks by lazy {
        // Used only by the banner flow; the interstitial and rewarded flows use the two loaders
        // below.
        BiddingManager(
            TaskExecutorProvider.getExecutor(activity = activityRef),
            createBidProcessor(analyticsUseCase, dateTimeManager, activityRef, fadsKitRepository),
            taskExecutor,
            fadsKitRepository,
            bidderFactory
        )
    }

    private val interstitialLoader: BiddingCallbacks by lazy {
        InterstitialBiddingController(
            TaskExecutorProvider.getExecutor(activity = activityRef),
            createBidProcessor(analyticsUseCase, dateTimeManager, activityRef, fadsKitRepository),
            taskExecutor,
            fadsKitRepository,
            bidderFactory
        )
    }

    private val rewardedLoader: BiddingCallbacks by lazy {
        RewardedBiddingController(
            TaskExecutorProvider.getExecutor(activity = activityRef),
            createBidProcessor(analyticsUseCase, dateTimeManager, activityRef, fadsKitRepository),
            taskExecutor,
            fadsKitRepository,
            bidderFactory
        )
    }

    /**
     * Takes dateTimeManager as a parameter because it is a plain constructor parameter, not a
     * property, so a member function cannot read it directly; the other parameters shadow the
     * properties of the same names. Each call builds a new BidProcessor with its own
     * PriceMapProcessor, BiddingPriceUpdater and BidCacheUpdater.
     */
    private fun createBidProcessor(
        analyticsUseCase: ParamsProvider,
        dateTimeManager: DateUtils,
        activityRef: WeakReference<Activity>,
        fadsKitRepository: AdsStateContract
    ): BidProcessor = BidProcessor(
        analyticsUseCase = analyticsUseCase,
        amazonBiddingUseCase = PriceMapProcessor(analyticsUseCase, dateTimeManager),
        facebookBiddingUseCase = BiddingPriceUpdater(analyticsUseCase, dateTimeManager),
        prebidBiddingUseCase = BidCacheUpdater(analyticsUseCase, dateTimeManager),
        fadsInitializationSdkUseCase = TaskExecutorProvider.getExecutor(activityRef),
        dateTimeManager,
        fadsKitRepository
    )
}
