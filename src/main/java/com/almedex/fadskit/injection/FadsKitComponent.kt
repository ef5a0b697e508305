/*
 * Declares the process-wide service graph the SDK reads from, plus a companion that holds its
 * single instance. getInstance(Activity) and setConfig(Activity) are the only paths here that
 * create it, building FadsKitComponentImpl from the activity and its Application. The other
 * companion accessors return whatever is set, giving null before the first creation or after
 * clearInstance.
 */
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

internal interface FadsKitComponent {

    val taskExecutor: AdScheduler

    val config: ActivityLifecycleObserver?

    val preferences: BannerViewAttacher

    val systemStorage: KeyValueStorage

    val networkManager: RequestFactory

    val analyticsTracker: SdkConfigApi

    val bannerManager: BannerController

    val settings: AdsStateContract

    val retryPolicy: AdStateStore

    val repository: AnalyticsStore?

    val apiFactories: ApiFactories

    val metricsCollector: ConsentApi

    val dateTimeManager: DateUtils

    val eventSender: ParamsProvider

    val fadsKitCache: AdsStateStore

    val services: SdkServices

    val activityServices: ActivityServices

    val activity: Activity?

    val listener: FAdsKitListener?

    fun setListener(listener: FAdsKitListener?)

    fun setConfig(userAgent: ActivityLifecycleObserver)

    companion object {

        // Volatile so the unsynchronized readers below see a write made under the lock in
        // getInstance or by clearInstance.
        @Volatile
        private var instance: FadsKitComponent? = null

        @Synchronized
        fun getInstance(context: Activity): FadsKitComponent {
            // Only the first call's activity is used; later calls return the existing component
            // even when given another Activity, until clearInstance resets it.
            if (instance == null) {
                instance =
                    FadsKitComponentImpl(context, context.applicationContext as Application)
            }
            return instance!!
        }

        // Same as getInstance(context), so it may create the component.
        fun setConfig(context: Activity): FadsKitComponent = getInstance(context)

        // The set instance, or null; never builds one.
        fun getInstance(): FadsKitComponent? = instance

        fun getComponent(): FadsKitComponent? = instance

        val activity: FadsKitComponent? get() = instance

        // JvmName keeps this off the JVM name getActivity, which the getter of the activity
        // property already uses.
        @JvmName("activityComponent")
        fun getActivity(): FadsKitComponent? = instance

        fun clearInstance() {
            instance = null
        }

        fun getInstanceIfSet(): FadsKitComponent? = instance
    }
}
