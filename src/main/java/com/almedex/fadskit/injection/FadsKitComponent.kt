package com.almedex.fadskit.injection

import android.app.Activity
import android.app.Application
import com.almedex.fadskit.analytics.AnalyticsStore
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.banner.util.ActivityLifecycleObserver
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.AdStateStore
import com.almedex.fadskit.banner.util.BannerViewAttacher
import com.almedex.fadskit.config.ConsentApi
import com.almedex.fadskit.config.SdkConfigApi
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.network.api.RequestFactory
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.BannerController

interface FadsKitComponent {

    fun getTaskExecutor(): AdScheduler

    fun getConfig(): ActivityLifecycleObserver

    fun getPreferences(): BannerViewAttacher

    fun getSystemStorage(): KeyValueStorage

    fun getNetworkManager(): RequestFactory

    fun getAnalyticsTracker(): SdkConfigApi

    fun getBannerManager(): BannerController?

    fun getSettings(): AdsStateContract?

    fun getRetryPolicy(): AdStateStore

    fun getRepository(): AnalyticsStore?

    fun getApiFactories(): ApiFactories

    fun getMetricsCollector(): ConsentApi

    fun getDateTimeManager(): DateUtils

    fun getEventSender(): ParamsProvider?

    fun getFadsKitCache(): AdsStateStore

    fun getServices(): SdkServices

    fun getActivityServices(): ActivityServices

    fun getActivity(): Activity?

    fun getListener(): FAdsKitListener?

    fun setListener(listener: FAdsKitListener?)

    fun setConfig(userAgent: ActivityLifecycleObserver)

    companion object {

        // Volatile lets getInstanceIfSet, which takes no lock, see the latest instance.
        @Volatile
        private var instance: FadsKitComponent? = null

        // The first caller's activity builds the component. Later calls return it unchanged and
        // ignore their own context until clearInstance runs.
        @Synchronized
        fun getInstance(context: Activity): FadsKitComponent {
            if (instance == null) {
                instance =
                    FadsKitComponentImpl(context, context.applicationContext as Application)
            }
            return instance!!
        }

        // The next getInstance call builds a fresh component from the activity passed then.
        fun clearInstance() {
            instance = null
        }

        // Never creates a component. Returns null before the first getInstance and after
        // clearInstance.
        fun getInstanceIfSet(): FadsKitComponent? = instance
    }
}
