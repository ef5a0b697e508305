/*
 * AdsManager drives SDK startup, consent handling, adapter initialization, ad-format states and
 * the activity lifecycle, reaching every collaborator through serviceLocator. startSdk, once
 * consent is provided, registers an ActivityLifecycleObserver, waits for the consent callback,
 * replays flags saved in SdkState and then calls attachContext. attachContext either starts
 * adapter initialization through the task executor or goes straight to initializeSdk, which starts
 * the banner, interstitial and rewarded flows. Adapter progress lives in adapterConfigs and
 * readyCount, which are shared by the two adapter callbacks and a 3000 ms timeout task, and any of
 * them can trigger initializeSdk. Lifecycle events for the tracked activity hide or restore
 * banners, and clearData tears everything down before that activity is destroyed.
 */
package com.almedex.fadskit.ads

import android.app.Activity
import android.content.Context
import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.AdaptersReadyCallback
import com.almedex.fadskit.adapters.NetworkAdapterConfiguration
import com.almedex.fadskit.ads.state.LoadState
import com.almedex.fadskit.banner.util.ActivityLifecycleObserver
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.banner.util.VisibilityCallback
import com.almedex.fadskit.task.TaskExecutorProvider
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.cmp.activity.ConsentComponent
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Главный оркестратор SDK.
 */
internal class AdsManager(private val serviceLocator: FadsKitComponent) : SdkController {

    @Volatile
    private var configCallback: AdaptersReadyCallback = createConfigListener()

    /**
     * Built once by createAdapterCallback and passed to the executor together with configCallback.
     */
    @Volatile
    private var adapterCallback: AdapterStateListener = createAdapterCallback()
    /**
     * Created on the first startTimeoutTimer call; java.util.Timer runs its tasks on a single
     * background thread, so the timeout body runs off the main thread.
     */
    private val timer by lazy { Timer() }
    /**
     * Fixed delay between starting adapter initialization and the timeout check that may restart
     * it.
     */
    private val timeoutMillis by lazy { 3000L }
    /**
     * The currently scheduled timeout, kept so cancelTimeoutTask can cancel it; it is replaced on
     * every startTimeoutTimer call.
     */
    @Volatile
    private var timeoutTask: TimerTask? = null

    /**
     * Counts adapter state callbacks since the last resetStateForRestart and is compared with
     * adapterConfigs.size; with three configs, the third callback makes incrementAndGet return 3
     * and starts initializeSdk.
     */
    private val readyCount = AtomicInteger(0)

    /**
     * Set once startSdk passes its consent check, so later startSdk calls take the failure branch
     * instead of starting again.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set when startSdk is refused; together with initialized it lets setPrivacyFlags retry
     * startSdk only while no start has succeeded.
     */
    private val initFailed = AtomicBoolean(false)
    /**
     * Stored by runWhenReady, invoked near the end of clearData and then set back to null.
     */
    private var clearCallback: (() -> Unit)? = null
    /**
     * Filled by onAdaptersReady when the map is non-empty and cleared by resetStateForRestart;
     * each single map call locks, and the timer thread and executor callbacks both read it.
     */
    private val adapterConfigs = Collections.synchronizedMap(mutableMapOf<String, NetworkAdapterConfiguration>())
    /**
     * Registered by setInterstitialEnabled and setRewardedEnabled. Each visibility change goes to
     * setRewardedProtection.
     */
    private val readyListener by lazy {
        object : VisibilityCallback {
            override fun onChanged(it: Boolean) {
                setRewardedProtection(it)
            }
        }
    }

    // -----------------
    // SdkController
    // -----------------

    override fun attachContext(context: Context) {
        // The consent result picks the path: true restarts adapter initialization under a timeout,
        // false skips adapters and starts the ad flows directly.
        serviceLocator.metricsCollector.onConsentResult(
            consentGiven = { consentGiven ->
                if (consentGiven) {
                    JsonUtils.letBoth(configCallback, adapterCallback) { configurationCallback, adapterStateListener ->
                        serviceLocator.eventSender.clearState()
                        // Counters are cleared before the timer and the executor start, so
                        // callbacks and the timeout only see this round's counts.
                        resetStateForRestart()
                        startTimeoutTimer()
                        // If serviceLocator.activity is null nothing is initialized here, and
                        // because the counters were just reset, the timeout finds readyCount 0 and
                        // adapterConfigs empty and does not call initializeSdk either.
                        serviceLocator.activity?.let { activityRef ->
                            TaskExecutorProvider.getExecutor(WeakReference(activityRef)).initialize(
                                context, serviceLocator.settings.getSettings(),
                                serviceLocator.settings.getBannerModel(),
                                serviceLocator.settings.getInterstitial(),
                                serviceLocator.settings.getRewarded(),
                                configurationCallback,
                                adapterStateListener
                            )
                        }
                    }
                } else {
                    // Without consent there is no timeout and no adapter tracking; initializeSdk
                    // runs at once.
                    serviceLocator.eventSender.clearState()
                    initializeSdk()
                }
            })
    }
    /**
     * notifyReady runs only when the interstitial is started, getInterstitialReadyState is 0, no
     * full-screen ad is showing and the rewarded service needs no protection. The values are stored
     * and the log runs in every case.
     */
    override fun showInterstitial(adUnitId: String?, error: String?) {
        serviceLocator.settings.setCurrentNetwork(error)
        serviceLocator.settings.setBannerUnitId(adUnitId)
        // isRewardedReadyToStart calls getInterstitialReadyState, which writes its own log line,
        // so a single showInterstitial call can log twice.
        if (isRewardedReadyToStart()) {
            val interstitialA = serviceLocator.services.interstitial
            interstitialA.onClassLoaded()
        }
            // The logged values are read after the possible onClassLoaded call, so they show the
            // state that call left behind.
            FadsLogger.log(
                LogMessages.INTERSTITIAL_IS_READY.text,
                isInterstitialAvailable(),
                isInterstitialShowing(),
                isRewardedShowingFlag()
            )
    }

    /**
     * showIfReady runs only when rewarded is enabled, getRewardedReadyState is 0, no full-screen ad
     * is showing and the interstitial needs no protection. The values are stored and the log runs
     * in every case.
     */
    override fun showRewarded(adUnitId: String?, error: String?) {
        serviceLocator.settings.loadBannerNetwork(adUnitId)
        serviceLocator.settings.setAdUnitId(error)
        // isRewardedAvailable calls getRewardedReadyState, which logs its status as a side effect.
        if (isRewardedAvailable()) {
            val rewardedA = serviceLocator.services.rewarded
            rewardedA.onFailed()
        }
            FadsLogger.log(
                LogMessages.REWARDED_IS_READY.text,
                isRewardedLoaded(),
                isRewardedShowingFlag(),
                isInterstitialShowing()
            )
    }

    /**
     * applyPendingFlagsAction passes SdkState.getAppKey() as configUrl and
     * SdkState.getPublisherId() as statsUrl.
     */
    override fun setUrls(configUrl: String?, statsUrl: String?) {
        serviceLocator.metricsCollector.setConfigUrl(configUrl)
        serviceLocator.metricsCollector.setStatsUrl(statsUrl)
        FadsLogger.log(LogMessages.CONFIG_URLS.text, configUrl, statsUrl)
    }

    /**
     * Receives each visibility change from readyListener. With false, it posts showBannerIfAllowed
     * to the main thread, but only while settings.isInterstitialReady() is false. With true, it
     * goes to startDelayProtection, which hides banners when interstitial isReadyFlag or rewarded
     * isGotoState holds.
     */
    private fun setRewardedProtection(isNeedShowFullAd: Boolean) {
        FadsLogger.log(LogMessages.STOP_PROTECTION_FOR_FULL_AD_DISABLED.text, isNeedShowFullAd)
            if (isNeedShowFullAd.not()) {
                if (serviceLocator.settings.isInterstitialReady().not()) {
                    serviceLocator.taskExecutor.postMain {
                        serviceLocator.activity?.let { activityRef ->
                            showBannerIfAllowed(activityRef)
                        }
                    }
                }
            } else {
                startDelayProtection()
            }
    }
    /**
     * Only activities other than the tracked one trigger interstitial.onRequested and
     * rewarded.onNewState; starting the tracked activity does nothing here.
     */
    override fun onStart(activityOnStart: Activity) {
        val isCurrentActivity = isCurrentActivity(activityOnStart)
        if (!isCurrentActivity) {
            serviceLocator.services.interstitial.onRequested()
            serviceLocator.services.rewarded.onNewState()
        }
    }
    /**
     * Work runs only for the tracked activity: banner auto-reload is set to true, banners are
     * hidden, a session is started and every pending retry item gets onPause. The log line runs
     * for every activity.
     */
    override fun onPause(activity: Activity) {
        val sessionState = serviceLocator.services.sessionState
        val settingsRepo = serviceLocator.settings
        val isCurrentActivity = isCurrentActivity(activity)
        if (isCurrentActivity) {
            settingsRepo.setBannerAutoReload(true)
            hideAllBanners()
            sessionState.startSession()
            for (callback in serviceLocator.retryPolicy.getPendingItems()) {
                JsonUtils.runSafely { callback.onPause(activity) }
            }
        }
        FadsLogger.log(LogMessages.ON_PAUSE.text, activity)
    }

    /**
     * For the tracked activity, every resume calls attachContext again, so consent and adapter
     * initialization restart and initializeSdk can run once more. After that come banner.onClosed,
     * the session timeout check, onResume for pending items, and finally rewarded.onTryState and
     * interstitial.onTry.
     */
    override fun onResume(activity: Activity) {
        val settingsRepo = serviceLocator.settings
        val bannerA = serviceLocator.services.banner
        val sessionState = serviceLocator.services.sessionState
        val isCurrentActivity = isCurrentActivity(activity)
        if (isCurrentActivity) {
            settingsRepo.setBannerAutoReload(false)
            attachContext(activity)
            bannerA.onClosed()
            sessionState.checkSessionTimeout()
            for (callback in serviceLocator.retryPolicy.getPendingItems()) {
                JsonUtils.runSafely { callback.onResume(activity) }
            }
            serviceLocator.services.rewarded.onTryState()
            serviceLocator.services.interstitial.onTry()
        }
        FadsLogger.log(LogMessages.ON_RESUME.text, activity)
    }
     override fun setListener(listener: FAdsKitListener?) {
        // The listener is passed to serviceLocator itself, not to settings as the local name
        // suggests.
        val settingsRepo = serviceLocator
        settingsRepo.setListener(listener)
    }
    override fun setPadFlag(isPad: Boolean) {
        serviceLocator.metricsCollector.setPadFlag(isPad)
    }
    override fun setUserId(userId: String?) {
        val settingsRepo = serviceLocator.settings
        // The user id is stored through setInterstitialUnitId; nothing else reacts to it here.
        settingsRepo.setInterstitialUnitId(userId)
        FadsLogger.log(LogMessages.USER_ID_FROM_CLIENT.text, userId)
    }
    override fun loadInterstitial(abGroupId: String?) {
        val settingsRepo = serviceLocator.settings
        // Only stores abGroupId through setRewardedUnitId and logs it; no load is started here.
        settingsRepo.setRewardedUnitId(abGroupId)
        FadsLogger.log(LogMessages.AB_GROUP_WTF_ID.text, abGroupId)
    }
    /**
     * applyPendingFlagsAction calls this when the stored consent result's first value is false.
     * adUnitId is stored through setNetworkName, then the banner view is detached and hidden.
     */
    override fun setKeyValue(adUnitId: String?, customData1: String?) {
        val settingsRepo = serviceLocator.settings
        settingsRepo.setNetworkName(adUnitId)
        val preferencesStorage = serviceLocator.preferences
        val bannerManager = serviceLocator.bannerManager

        // Очищаем вьюхи баннера
        preferencesStorage.detachView()
        // Passes false, unlike hideAllBanners, which passes true, and runs without checking
        // isBannerShowable.
        bannerManager.hideBanner(false)
    }

    /**
     * The function is only stored; clearData invokes it later, and a newer call replaces any
     * earlier one.
     */
    override fun runWhenReady(clearResource: () -> Unit) {
        clearCallback =   clearResource
    }
    /**
     * subscribeCacheEnabledState runs on every call. The rest needs consent not to be blocked, and
     * size, attach and show need a non-null activity, so clearData's call with null only reaches
     * setLoaded(false).
     */
    override fun setBannerEnabled(currentActivity: Activity?, isEnabled: Boolean) {
        FadsLogger.log(LogMessages.BANNER_ENABLE.text, currentActivity, isEnabled)
        val bannerA = serviceLocator.services.banner
        val bannerManager = serviceLocator.bannerManager
        bannerManager.subscribeCacheEnabledState()
        if (isNotConsentBlocked()) {
            bannerA.setLoaded(isEnabled)
            currentActivity?.let { ctx ->
                bannerManager.applyBannerSize(SdkState.getCcpaApplicable()?.get() ?: false)
                showBannerOnActivity(ctx)
                // This can call setAdUnitIds, which may schedule the 800 ms banner retry.
                showBannerIfAllowed(ctx)
            }
        }
    }
    override fun setPrivacyFlags(isGdpr: Boolean, isCcpa: Boolean) {
        val metricsCollector = serviceLocator.metricsCollector
        metricsCollector.setPrivacyFlags(isGdpr, isCcpa)
        // Example: startSdk called before consent sets initFailed true with initialized false, so
        // the next setPrivacyFlags call runs startSdk again; after a successful start, this call
        // only logs.
        if (isInitFailed()) {
            startSdk()
        } else {
            FadsLogger.log(LogMessages.INITIALIZATION_SDK_ERROR.text, initFailed.get(), !initialized.get())
        }
    }
    override fun setConsentFlags(isGdpr: Boolean, isCcpa: Boolean) {
        serviceLocator.metricsCollector.setConsentFlags(isGdpr, isCcpa)
    }
    override fun setLogsEnabled(isEnabled: Boolean) {
        serviceLocator.metricsCollector.setDebug(isEnabled)
    }
    override fun setAdUnitIds(
        activity: Activity,
        interstitialId: String?,
        bannerId: String?
    ) {
        // bannerId is recorded first, before any check, so it is stored even when the banner stays
        // hidden.
        serviceLocator.settings.reportBannerError(bannerId)
        val bannerManager = serviceLocator.bannerManager
        // The stored consent result's first value feeds setNeedShow, which
        // isFullAdProtectionActive later reads back through isNeedShow.
        bannerManager.setNeedShow(SdkState.getConsentResult()?.first ?: false)
        if (isBannerEnabled()) {
            bannerManager.subscribeCacheEnabledState()
            if (canShowBannerNow()) {
                // interstitialId is stored as the network name here, and only when the banner is
                // actually shown.
                serviceLocator.settings.setNetworkName(interstitialId)
                bannerManager.applyBannerSize(SdkState.getCcpaApplicable()?.get() ?: false)
                    showBannerOnActivity(activity)
                    bannerManager.showIfNeeded()
            } else {
                FadsLogger.log(
                    LogMessages.BANNER_CANNOT_SHOW.text,
                    isNotConsentBlocked(),
                    isInterstitialShowing(),
                    isRewardedShowingFlag(),
                    serviceLocator.settings.isInterstitialReady()
                )
                // The retry goes through showBannerIfAllowed, so it repeats every 800 ms only
                // while the stored consent result's first value is true and isBannerEnabled holds,
                // and stops once canShowBannerNow passes.
                serviceLocator.taskExecutor.postBackgroundDelayed({
                    showBannerIfAllowed(activity)
                }, 800L)
            }
        } else {
            FadsLogger.log(LogMessages.BANNER_ENABLE.text, null, false)
        }
    }
    /**
     * Gated only by consent; every call registers the same lazily created readyListener through
     * settings.onAdsResult before updating the interstitial.
     */
    override fun setInterstitialEnabled(isEnabled: Boolean) {
        val allow = isNotConsentBlocked()
        FadsLogger.log(LogMessages.INTERSTITIAL_IS_ALLOW_START.text, allow)
        if (allow) {
            val settingsRepo = serviceLocator.settings
            val interstitialA = serviceLocator.services.interstitial
            settingsRepo.onAdsResult(readyListener)
            interstitialA.setShowing(isEnabled)
            interstitialA.onError()
        }
    }
    /**
     * Same steps as setInterstitialEnabled for the rewarded object, but without a log line; the
     * local named interstitialA holds the rewarded object.
     */
    override fun setRewardedEnabled(isEnabled: Boolean) {
        val allow = isNotConsentBlocked()
        if (allow) {
            val settingsRepo = serviceLocator.settings
            val interstitialA = serviceLocator.services.rewarded
            settingsRepo.onAdsResult(readyListener)
            interstitialA.setPausedState(isEnabled)
            interstitialA.onStateIf()
        }
    }

    /**
     * The first matching check wins: 2 not started, 4 isInterstitialCached, 5 rewarded.isConstant,
     * then, if interstitial.isConstant, 1 while a full-screen flag is set and 0 otherwise, and 3
     * for everything else. Example: started, not cached, rewarded.isConstant false,
     * interstitial.isConstant true and isInterstitialShowing true gives 1.
     */
    override fun getInterstitialReadyState(): Int {
        val status =
        if (!isInterstitialStarted()) 2
        else if (isInterstitialCached()) 4
        else if (isInterstitialReadyToShow()) 5
        else if (isInterstitialAvailable()) {
            if ((isInterstitialAvailable() && isRewardedShowingFlag()) || isInterstitialAvailable() && isInterstitialShowing()) {
                1
            } else if (isInterstitialAvailable()) {
                0
            } else 3
        } else 3
        FadsLogger.log(LogMessages.INTERSTITIAL_READY_STATE.text, status)
        return status
    }
    /**
     * 2 when disabled; when isReadyState holds, 1 while either full-screen flag is set and 0
     * otherwise; 3 for everything else. Unlike the interstitial version, it never returns 4 or 5.
     */
    override fun getRewardedReadyState(): Int {
        val status =
        if (!isRewardedEnabled()) 2
        else if (isRewardedLoaded()) {
            if ((isRewardedLoaded() && isInterstitialShowing()) || isRewardedLoaded() && isRewardedShowingFlag()) {
                1
            } else if (isRewardedLoaded())
                0
            else 3
        } else 3
        FadsLogger.log(LogMessages.REWARDED_READY_STATE.text, status)
        return status
    }

    override fun startSdk() {
        // A second call after a successful start lands in the else branch and sets initFailed, but
        // isInitFailed still returns false because initialized is true.
        if (serviceLocator.metricsCollector.isConsentProvided() && !initialized.get()) {
            initialized.set(true)
            registerLifecycleCallbacks()
            // Runs only once the consent component fires its callback. Saved flags are replayed
            // first, so listener, URLs and enable states are in place before attachContext starts
            // initialization.
            runAfterConsent {
                applyPendingFlagsAction()
                serviceLocator.metricsCollector.onSdkStarted()
                serviceLocator.networkManager.initCertificates()
                serviceLocator.activity?.let { activity ->
                    attachContext(activity)
                }
            }
        } else {
            initFailed.set(true)
            FadsLogger.log(
                LogMessages.CONSENT_PROVIDED_ERROR_MODULE.text,
                serviceLocator.metricsCollector.isConsentProvided()
            )
        }
    }

    // -----------------
    // Core Methods
    // -----------------

    private fun cancelTimeoutTask() {
        // The field is read once into a local so cancel and the null check act on one reference;
        // cancelling a task that already ran is harmless.
        val timerTask = timeoutTask
        timerTask?.cancel()
        timeoutTask = null
    }

    private fun startTimeoutTimer() {
        try {
            // Cancels any earlier pending timeout so that at most one restart is pending.
            cancelTimeoutTask()
            FadsLogger.log(LogMessages.TIMER_START_ADVERTISING_SDK_INITIALIZATION_TIME_OUT.text)
            val task = object : TimerTask() {
                override fun run() {
                    // Restart the initialization if adapters were still pending when the timeout fired
                    if (readyCount.get() != 0 || adapterConfigs.isNotEmpty()) {
                        // The restart clears the counters and calls initializeSdk on the timer
                        // thread. Example: three configs but only two callbacks within 3000 ms
                        // leaves readyCount at 2, so the flows start anyway.
                        resetStateForRestart()
                        initializeSdk()
                    }
                    // Logged whether or not a restart happened.
                    FadsLogger.log(LogMessages.TIMER_STOP_ADVERTISING_SDK_INITIALIZATION_TIME_OUT.text)
                }
            }
            timeoutTask = task
            timer.schedule(
                task,
                timeoutMillis
            )
        } catch (e: Exception) {
            // Timer.schedule throws if the timer was cancelled or the task was already scheduled;
            // the field is then cleared so no stale task is kept.
            cancelTimeoutTask()
            FadsLogger.log(
                LogMessages.TIMER_START_ADVERTISING_SDK_INITIALIZATION_TIME_OUT_ERROR.text,
                e.localizedMessage
            )
        }
    }

    private fun applyPendingFlagsAction() {
        // Each saved value is replayed through the public setter, so it goes through the same
        // consent checks as a live call. Values missing from SdkState are skipped, except the
        // URLs, which are always set.
        JsonUtils.runSafely {
        // Применяем настройки, выставленные до инициализации SDK
        SdkState.getInitialized()?.let {
            // The getInitialized value is what switches debug logging through setLogsEnabled.
            val isEnabled = it.get()
            setLogsEnabled(isEnabled)
            FadsLogger.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_LOGS.text, isEnabled)
        }
        SdkState.getCustomData()?.let { setUserId(it) }
        SdkState.getSdkListener()?.let { setListener(it)
            FadsLogger.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_LOGS.text, it)
        }
        setUrls(SdkState.getAppKey(), SdkState.getPublisherId())
        SdkState.getCcpaApplicable()?.let {
            setPadFlag(it.get())
            FadsLogger.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_IS_PAD.text, it)
        }
        // The GDPR value drives setBannerEnabled, and the same stored value also makes
        // isBannerEnabled return true.
        SdkState.getGdprApplicable()?.let {
            serviceLocator.activity?.let { activity ->
                setBannerEnabled(activity, it.get())
            }
        }
        SdkState.getTestMode()?.let {
            setInterstitialEnabled(it.get())
            FadsLogger.log(LogMessages.INTERSTITIAL_ENABLE_BEFORE_INIT_SDK.text, it.get())
        }
        SdkState.getConsentGiven()?.let {
            setRewardedEnabled(it.get())
            FadsLogger.log(LogMessages.REWARDED_ENABLE_BEFORE_INIT_SDK.text, it.get())
        }
        // The pair's first value chooses the path: true sends second to setAdUnitIds as
        // interstitialId, false sends it to setKeyValue; the current network is passed as the
        // other argument.
        SdkState.getConsentResult()?.let {
            if (it.first)
                serviceLocator.activity?.let { activity ->
                    setAdUnitIds(activity, it.second, serviceLocator.settings.getCurrentNetwork())
                }
            else
                setKeyValue(it.second, serviceLocator.settings.getCurrentNetwork())
        }
        FadsLogger.log(LogMessages.APPLY_FLAGS_BEFORE_INIT.text)
    }
        // Runs after the guarded block, outside JsonUtils.runSafely.
        serviceLocator.services.sessionState.sendSessionStartEvent()
    }

    /**
     * Can run several times: from an empty adapter map, from the adapter callback, from the
     * timeout and from the no-consent path. Banner work is posted to the main thread, so it may
     * finish after the interstitial and rewarded flows have started on the calling thread.
     */
    private fun initializeSdk() {
        // 1. Баннер
        prepareBanner()
        // 2. Interstitial
        startInterstitialFlow()
        // 3. Rewarded
        startRewardedFlow()
        FadsLogger.log(LogMessages.CHECK_WHICH_WATER_FLOW_NEED_TO_START.text)
    }

    private fun prepareBanner() {
        serviceLocator.taskExecutor.postMain {
            val isBannerEnabled = isBannerEnabled()
            FadsLogger.log(
                LogMessages.BANNER_PREPARE_WF.text,
                isNotConsentBlocked(),
                isBannerEnabled
            )
            if (isNotConsentBlocked()) {
                FadsLogger.log(LogMessages.BANNER_IS_NEED_SHOW.text, isFullAdProtectionActive())
                // The banner step is dropped when no activity is held.
                val activity = serviceLocator.activity ?: return@postMain
                // Both branches call setBannerEnabled(activity, true); when isBannerEnabled is
                // false, the GDPR value is not true either, so neither branch runs.
                when {
                    !isBannerEnabled && SdkState.getGdprApplicable()?.get() == true -> {
                        setBannerEnabled(activity, true)
                    }
                    isBannerEnabled -> {
                        setBannerEnabled(activity, true)
                    }
                }
                FadsLogger.log(
                    LogMessages.BANNER_PREPARE_WF_AFTER.text,
                    isFullAdProtectionActive(),
                    serviceLocator.services.banner.isReady
                )
                // Applies ad unit ids when the stored consent result's first value is true or
                // bannerManager.isNeedShow holds.
                if (isFullAdProtectionActive()) {
                    setAdUnitIds(activity, SdkState.getConsentResult()?.second, serviceLocator.settings.getCurrentNetwork())
                }
            }
        }
    }

    private fun startInterstitialFlow() {
        val interstitialA = serviceLocator.services.interstitial
        // onReady runs before the check, whether or not the flow then starts.
        interstitialA.onReady()
        if (isInterstitialStarted() || SdkState.getTestMode()?.get() == true) {
            startInterstitial(true)
        }
    }

    private fun startRewardedFlow() {
        val rewardedA = serviceLocator.services.rewarded
        // onSuperState runs before the check, whether or not the flow then starts.
        rewardedA.onSuperState()
        if (isRewardedEnabled() || SdkState.getConsentGiven()?.get() == true) {
            startRewarded(true)
        }
    }

    /**
     * Banners are hidden only when a full-screen format reports isReadyFlag or isGotoState;
     * otherwise nothing happens.
     */
    private fun startDelayProtection() {
        val interstitialA = serviceLocator.services.interstitial
        val rewardedA = serviceLocator.services.rewarded
        if (interstitialA.isReadyFlag() || rewardedA.isGotoState()) {
            hideAllBanners()
            FadsLogger.log(LogMessages.START_DELAY_PROTECTION_FOR_FULL_AD.text)
        }
    }

    /**
     * Synchronized on this instance, like isNotConsentBlocked and isCurrentActivity. A stored GDPR
     * value of true is enough to report the banner as enabled.
     */
    @Synchronized
    private fun isBannerEnabled(): Boolean {
        return serviceLocator.services.banner.isActive() || SdkState.getGdprApplicable()?.get() == true
    }
    @Synchronized
    private fun isNotConsentBlocked(): Boolean {
        // The value is read fresh from metricsCollector on every call, so consent changes take
        // effect at once.
        val isGdprBlock = serviceLocator.metricsCollector.isConsentBlocked()
        return !isGdprBlock
    }
    private fun isFullAdProtectionActive(): Boolean {
            // True when the stored consent result's first value is true or
            // bannerManager.isNeedShow holds.
            return SdkState.getConsentResult()?.first == true || serviceLocator.bannerManager.isNeedShow()
    }
    private fun isRewardedReadyToStart(): Boolean {
        val rewardedA = serviceLocator.services.rewarded
        // Evaluation stops at the first false check, so getInterstitialReadyState and its log run
        // only when the interstitial is started.
        return isInterstitialStarted() &&
                getInterstitialReadyState() == 0 &&
                isInterstitialShowing().not() &&
                isRewardedShowingFlag().not() &&
                rewardedA.isGotoState().not()
    }
    private fun isInterstitialAvailable(): Boolean {
        return serviceLocator.services.interstitial.isConstant()
    }
    private fun isRewardedAvailable(): Boolean {
        // getRewardedReadyState and its log run only when isRewardedEnabled is true.
        return isRewardedEnabled() &&
                getRewardedReadyState() == 0 &&
                isRewardedShowingFlag().not() &&
                isInterstitialShowing().not() &&
                serviceLocator.services.interstitial.isReadyFlag().not()
    }
    private fun isInterstitialReadyToShow(): Boolean {
       return serviceLocator.services.rewarded.isConstant()
    }
    private fun canShowBannerNow(): Boolean {
        // setAdUnitIds logs these same four values when this check fails.
        return isNotConsentBlocked() &&
                isInterstitialShowing().not() &&
                isRewardedShowingFlag().not() &&
                serviceLocator.settings.isInterstitialReady().not()
    }
    private fun isInitFailed(): Boolean {
        return (initFailed.get() && initialized.get().not())
    }
     /**
      * These one-line checks each read a single method of a format object fresh on every call, so
      * the ready-state methods query them again on each comparison.
      */
     private fun isRewardedLoaded(): Boolean {
        return serviceLocator.services.rewarded.isReadyState()
    }
     private fun isRewardedEnabled(): Boolean {
        return serviceLocator.services.rewarded.isClassLoaded()
    }
     private fun isRewardedShowingFlag(): Boolean {
        return  serviceLocator.services.rewarded.isPausedState()
    }
     private fun isInterstitialCached(): Boolean {
        return serviceLocator.services.interstitial.isFailed()
    }
     private fun isInterstitialShowing(): Boolean {
        return serviceLocator.services.interstitial.isFinal()
    }
    private fun isInterstitialStarted(): Boolean {
        return serviceLocator.services.interstitial.isPaused()
    }

    private fun startInterstitial(isWaterfallStart: Boolean) {
        val interstitialA = serviceLocator.services.interstitial
        // A true isWaterfallStart forces this flag, so a NONE load state always reaches
        // setInterstitialEnabled(true).
        val isTestMode = SdkState.getTestMode()?.get() == true || isWaterfallStart
        FadsLogger.log(
            LogMessages.INTERSTITIAL_START_WF_CHECK_PARAMS.text,
            isTestMode,
            interstitialA.getLoadState(),
            interstitialA.isTimeout()
        )
        when {
            isTestMode && interstitialA.getLoadState() == LoadState.NONE -> {
                setInterstitialEnabled(true)
            }
            isInterstitialShowing() -> {
                startAdByType("interstitial")
            }
            interstitialA.isTimeout() -> {
                setInterstitialEnabled(true)
            }
        }
    }

    private fun startRewarded(isWaterfallStart: Boolean) {
        val rewardedA = serviceLocator.services.rewarded
        // A true isWaterfallStart forces this flag, so a NONE load state always reaches
        // setRewardedEnabled(true).
        val isTestMode = SdkState.getConsentGiven()?.get() == true || isWaterfallStart
        FadsLogger.log(
            LogMessages.REWARDED_START_WF_CHECK_PARAMS.text,
            isTestMode,
            rewardedA.getControllerState(),
            rewardedA.isPausedFlag()
        )
        when {
            isTestMode && rewardedA.getControllerState() == LoadState.NONE -> {
                setRewardedEnabled(true)
            }
            isRewardedShowingFlag() -> {
                startAdByType("rewarded")
            }
            rewardedA.isPausedFlag() -> {
                setRewardedEnabled(true)
            }
        }
    }

    private fun startAdByType(type: String) {
        // Any type other than the two literals does nothing.
        when (type) {
            "interstitial" -> {
                serviceLocator.services.interstitial.onTry()
            }
            "rewarded" -> {
                serviceLocator.services.rewarded.onTryState()
            }
        }
    }

    @Synchronized
    private fun isCurrentActivity(activity: Activity): Boolean {
        val preferences = serviceLocator.preferences
        // A match happens by the canonical class name saved in preferences or by equality with the
        // held activity, so another instance of the same class also counts as current.
        return preferences.activityName == activity::class.java.canonicalName
                || serviceLocator.activity == activity
    }

    private fun runAfterConsent(callback: () -> Unit) {
        // consent.requestConsent() runs first, and the callback is registered afterwards on the
        // serial executor.
        serviceLocator.activityServices.consent.requestConsent()
        serviceLocator.taskExecutor.postSerial {
            serviceLocator.activityServices.consent.addCallback(callback)
        }
    }

    private fun showBannerIfAllowed(activity: Activity) {
        val fullAdConsent = SdkState.getConsentResult()?.first ?: false
        val isNeedShowBanner = isBannerEnabled()
        // Both values are already computed, so the non-short-circuit `and` only combines them; the
        // stored pair's second value becomes interstitialId.
        if (fullAdConsent and isNeedShowBanner) {
            setAdUnitIds(activity, SdkState.getConsentResult()?.second, serviceLocator.settings.getCurrentNetwork())
        }
    }

    private fun showBannerOnActivity(activity: Activity) {
        val preferencesStorage = serviceLocator.preferences
        val bannerManager = serviceLocator.bannerManager
        // The banner is attached with the size bannerManager currently reports, which
        // setBannerEnabled and setAdUnitIds set just before.
        preferencesStorage.attachToActivity(activity, bannerManager.getBannerSize())
    }

    private fun isAllNetworkReady(adsAdapter: Map<String, NetworkAdapterConfiguration>): Boolean {
        // True only when no configs are recorded and the executor for the held activity reports an
        // empty initialize list for the current settings. With no activity the result is false,
        // and a non-empty map always leaves the decision to the counter.
        if (adsAdapter.isEmpty()) {
            val results = serviceLocator.activity?.run {
                val executor = TaskExecutorProvider.getExecutor(WeakReference(this))
                FadsLogger.log(LogMessages.CHECK_IS_ALL_NETWORK_READY.text)
                executor.isInitializeListEmpty(serviceLocator.settings.getSettings())
            } ?: false
            return results
        }
        return false
    }

    private fun createConfigListener(): AdaptersReadyCallback {
        return object : AdaptersReadyCallback {
            override fun onAdaptersReady(configAdapters: Map<String, NetworkAdapterConfiguration>) {
                // An empty map means there are no adapters to wait for, so the timeout is
                // cancelled and the flows start at once. Otherwise configs accumulate, and
                // duplicate keys overwrite, so size counts distinct names.
                if (configAdapters.isEmpty()) {
                    cancelTimeoutTask()
                    initializeSdk()
                } else {
                    adapterConfigs.putAll(configAdapters)
                }
            }
        }
    }

    private fun createAdapterCallback(): AdapterStateListener {
        // Both arguments are ignored. Example: with configs {a, b}, the first callback makes the
        // count 1, and the second makes it 2 and starts initializeSdk. A third callback makes 3
        // and starts nothing, and a callback that arrives before any configs gives size 0 against
        // count 1.
        return AdapterStateListener { _, _ ->
            if (isAllNetworkReady(adapterConfigs)) {
                cancelTimeoutTask()
                initializeSdk()
            } else {
                if (adapterConfigs.size == readyCount.incrementAndGet()) {
                    cancelTimeoutTask()
                    initializeSdk()
                }
            }
        }
    }

    private fun resetStateForRestart() {
        // Called before each adapter round and on timeout, so counts from an earlier round never
        // complete a later one.
        adapterConfigs.clear()
        readyCount.set(0)
    }

    private fun hideAllBanners() {
        val bannerManager = serviceLocator.bannerManager
        // Nothing is hidden unless bannerManager reports the banner as showable.
        if (bannerManager.isBannerShowable()) {
            val preferencesStorage = serviceLocator.preferences
            preferencesStorage.detachView()
            bannerManager.hideBanner(true)
            FadsLogger.log(LogMessages.BANNER_HIDE_ALL_VIEWS_ON_PAUSE.text)
        }
    }

    private fun clearData() {
        FadsLogger.log(LogMessages.CLEAR_DATA.text)
        // Ads are switched off through the public setters while the component still exists; only
        // then are the observer unregistered, the singletons cleared and the client callback run.
        if (FadsKitComponent.getInstanceIfSet() != null) {
            JsonUtils.runSafely {
                hideAllBanners()
                setBannerEnabled(null, false)
                setInterstitialEnabled(false)
                setRewardedEnabled(false)
                FadsKitComponent.getInstanceIfSet()?.taskExecutor?.resume()
                serviceLocator.activity?.application?.unregisterActivityLifecycleCallbacks(serviceLocator.config)
                FadsKitComponent.clearInstance()
                ConsentComponent.reset()
                TaskExecutorProvider.reset()
                clearCallback?.invoke()
                FadsLogger.log(LogMessages.CLEAR_DATA.text, clearCallback)
                clearCallback = null
            }
        }
    }


    private fun registerLifecycleCallbacks() {
        // The observer is stored through setConfig before registration, so clearData can
        // unregister that same object. Once config is set, later startSdk paths skip registration.
        if (serviceLocator.config == null) {
            val observer =  ActivityLifecycleObserver(
                activityOnStart = { activity -> onStart(activity)},
                activityOnResume = { activity -> onResume(activity)},
                activityPaused = { activity -> onPause(activity)},
                activityPreDestroyed = { clearData() }
            ).also {
                    serviceLocator.setConfig(it)
            }
            serviceLocator.activity?.application?.registerActivityLifecycleCallbacks(observer)
        }
    }
}
