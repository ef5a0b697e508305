/*
 * A second Room DAO on analytics_item with no status defaults. Its reads either take status
 * explicitly or return every row, none of them is limited, and deleteAll empties the table.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.Date

@Dao
internal interface LegacyAnalyticsDao {

    @Update(
        onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<AnalyticsEntity>): Int

    @Insert(
        onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: AnalyticsEntity): Long

    @Query(value = "SELECT * FROM analytics_item")
    fun getAllEntities(): List<AnalyticsEntity>

    @Query(value = "DELETE FROM analytics_item")
    fun deleteAll()

    @Query(value = "SELECT * FROM analytics_item where sendStatus = :status and date < :date")
    fun getEntitiesForSend(status: Int, date: Date): List<AnalyticsEntity>

    /**
     * Counts the rows that getEntitiesForSend would return for the same arguments.
     */
    @Query(value = "SELECT count(*) FROM analytics_item where sendStatus = :status and date < :date")
    fun getCountSince(status: Int, date: Date): Int

    // Adds sum and count to the matching row; returns the number of updated rows
    @Query("UPDATE analytics_item SET sum = sum + :sum, date = :date, count = count + :count WHERE " +
            "network = :network AND " +
            "oid = :oid and " +
            "waterfall = :waterfall and " +
            "type = :type")
    /**
     * Matches on network, oid, waterfall and type whatever the sendStatus, unlike the AnalyticsDao
     * version.
     */
    fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        network: String,
        oid: Int,
        waterfall: String,
        type: String,
        count: Int
    ): Int
}
