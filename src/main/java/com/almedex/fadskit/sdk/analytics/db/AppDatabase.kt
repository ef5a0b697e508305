/*
 * Room database at schema version 1, not exported, holding only AnalyticsEntity rows.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AnalyticsEntity::class], version = 1, exportSchema = false)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun analyticsDao(): AnalyticsDao
}
