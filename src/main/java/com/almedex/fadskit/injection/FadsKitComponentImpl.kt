/*
 * Wires the SDK's services for one activity. Core stores and settings are created eagerly in
 * declaration order. The network, analytics, ad and banner services are lazy and pull in each
 * other on first access, with activityServices at the root because it supplies the device manager.
 * The listener and lifecycle observer are set from outside and held in volatile fields.
 */
package com.almedex.fadskit.injection

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.almedex.fadskit.analytics.AnalyticsStore
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.banner.util.ActivityLifecycleObserver
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.AdStateStore
import com.almedex.fadskit.banner.util.BannerViewAttacher
import com.almedex.fadskit.config.ConfigManager
import com.almedex.fadskit.config.ConsentApi
import com.almedex.fadskit.config.SdkConfigApi
import com.almedex.fadskit.config.SdkConfigManager
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.AppConfigStorage
import com.almedex.fadskit.config.state.FadsKitStateManager
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.ConnectivityNetworkProvider
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.network.api.ApiClient
import com.almedex.fadskit.network.api.JsonParser
import com.almedex.fadskit.network.api.RequestFactory
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.BannerController
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.task.TaskExecutorProvider
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Holds the SDK graph for one activity. Each part is built on first read; settings are built at
 * once because the logger reads them.
 */
internal class FadsKitComponentImpl(
    activity: Activity,
    application: Application
) : FadsKitComponent {

    /**
     * The activity getter reads through this reference and returns null once the activity is
     * collected. The lazy builders below capture the constructor's activity directly instead.
     */
    private val activityRef = WeakReference(activity)

    @Volatile
    private var currentListener: FAdsKitListener? = null

    @Volatile
    private var lifecycleObserver: ActivityLifecycleObserver? = null

    private val jsonParser = JsonParser()

    override val taskExecutor: AdScheduler = TaskExecutorProvider.getTaskExecutor(activityRef)

    override val dateTimeManager: DateUtils = DateUtils(Locale.US)

    override val systemStorage: KeyValueStorage = AppConfigStorage(application, jsonParser)

    override val fadsKitCache: AdsStateStore = AdsStateStore()

    /**
     * The one store the waterfalls (through settings) and the network adapters observe.
     */
    override val retryPolicy: AdStateStore = AdStateStore()

    /**
     * Declared after dateTimeManager, systemStorage, fadsKitCache and retryPolicy because Kotlin
     * runs property initializers in order. Moved above them, it would receive null for any that
     * are not yet set.
     */
    override val settings: AdsStateContract =
        FadsKitStateManager(dateTimeManager, systemStorage, fadsKitCache, retryPolicy)

    override val activityServices: ActivityServices by lazy {
        ActivityServices(
            activity, fadsKitCache, systemStorage,
            ConnectivityNetworkProvider(
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            ),
            taskExecutor
        )
    }

    /**
     * The first read of networkManager also builds activityServices, for its device manager.
     */
    override val networkManager: RequestFactory by lazy {
        ApiClient(activityServices.deviceManager, jsonParser)
    }

    override val apiFactories: ApiFactories by lazy { ApiFactories() }

    /**
     * analyticsTracker forces apiFactories and networkManager when first read, and
     * metricsCollector in turn forces analyticsTracker.
     */
    override val analyticsTracker: SdkConfigApi by lazy {
        SdkConfigManager(systemStorage, fadsKitCache, apiFactories, networkManager)
    }

    override val metricsCollector: ConsentApi by lazy {
        ConfigManager(analyticsTracker, taskExecutor, dateTimeManager)
    }

    /**
     * repository and eventSender are plain getters over this lazy value. The first read of either
     * builds AppServices once, and every later read goes to that same instance.
     */
    private val appServices by lazy {
        AppServices(
            application, taskExecutor, fadsKitCache, systemStorage,
            networkManager, dateTimeManager, activityServices.deviceManager
        )
    }

    override val repository: AnalyticsStore
        get() = appServices.repository

    override val eventSender: ParamsProvider
        get() = appServices.eventSender

    /**
     * Needs eventSender, so the first read of services also builds appServices and, through it,
     * activityServices.
     */
    override val services: SdkServices by lazy {
        AdComponents(activityRef, taskExecutor, eventSender, dateTimeManager, settings)
    }

    /**
     * Wraps the constructor's activity in a new WeakReference rather than reusing activityRef. It
     * takes its controller from services, so services is forced first.
     */
    override val bannerManager: BannerController by lazy {
        BannerController(
            WeakReference<Activity?>(activity), taskExecutor,
            activityServices.windowManager, services.bannerController
        )
    }

    override val preferences: BannerViewAttacher by lazy { BannerViewAttacher(bannerManager) }

    override val activity: Activity?
        get() = activityRef.get()

    override val listener: FAdsKitListener?
        get() = currentListener

    override val config: ActivityLifecycleObserver?
        get() = lifecycleObserver

    /**
     * Init blocks run after the property initializers written above them, so settings is already
     * built when it is handed to the logger.
     */
    init {
        FadsLogger.logger = settings
    }

    /**
     * Passing null clears the listener. Because the fields are volatile, a value set on one thread
     * is seen by the next read of listener or config on another.
     */
    override fun setListener(listener: FAdsKitListener?) {
        currentListener = listener
    }

    override fun setConfig(userAgent: ActivityLifecycleObserver) {
        lifecycleObserver = userAgent
    }
}
