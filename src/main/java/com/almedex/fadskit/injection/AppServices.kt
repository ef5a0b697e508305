/*
 * Wires the analytics pipeline lazily: a DAO from the analytics database is wrapped in a
 * repository, which AnalyticsStoreImpl combines with the shared state stores, request factory and
 * device info. AnalyticsManager then uses that same store both directly and through an
 * AnalyticsTimeTracker, so the first read of eventSender builds the whole chain down to the
 * database.
 */
package com.almedex.fadskit.injection

import android.app.Application
import com.almedex.fadskit.analytics.AnalyticsManager
import com.almedex.fadskit.analytics.AnalyticsStore
import com.almedex.fadskit.analytics.AnalyticsStoreImpl
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.device.DeviceInfo
import com.almedex.fadskit.network.api.RequestFactory
import com.almedex.fadskit.sdk.analytics.db.AnalyticsDatabaseProvider
import com.almedex.fadskit.sdk.analytics.db.AnalyticsRepositoryImpl
import com.almedex.fadskit.sdk.analytics.db.AnalyticsTimeTracker

internal class AppServices(
    application: Application,
    taskExecutorImpl: AdScheduler,
    fadsKitCache: AdsStateStore,
    systemStorage: KeyValueStorage,
    networkManager: RequestFactory,
    dateTimeManager: DateUtils,
    deviceManager: DeviceInfo
) {

    /**
     * Creates a new AnalyticsDatabaseProvider on first access and keeps only its DAO; the provider
     * itself is not held.
     */
    private val database by lazy {
        AnalyticsDatabaseProvider(application).database.analyticsDao()
    }
    private val analyticsDao by lazy {
        AnalyticsRepositoryImpl(database)
    }

    val repository: AnalyticsStore by lazy {
        AnalyticsStoreImpl(
            fadsKitCache, systemStorage, networkManager,
            analyticsDao, deviceManager
        )
    }

    val eventSender: ParamsProvider by lazy {
        AnalyticsManager(
            taskExecutorImpl, dateTimeManager,
            AnalyticsTimeTracker(dateTimeManager, repository),
            repository
        )
    }

}
