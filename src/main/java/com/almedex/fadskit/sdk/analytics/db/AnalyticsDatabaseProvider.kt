package com.almedex.fadskit.sdk.analytics.db

import android.app.Application
import androidx.room.Room

/**
 * Builds the analytics database; Room finds AppDatabase_Impl for AppDatabase by name.
 */
internal class AnalyticsDatabaseProvider(application: Application) {
    val database: AppDatabase =
        Room.databaseBuilder(application, AppDatabase::class.java, DATABASE_NAME).build()

    private companion object {
        const val DATABASE_NAME = "fadskit_analytics.db"
    }
}
