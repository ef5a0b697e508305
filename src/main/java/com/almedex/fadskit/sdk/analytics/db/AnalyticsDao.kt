/*
 * Room access to analytics_item in which every query except the two writes filters on sendStatus.
 * The defaults read SENT rows, batch READY rows and purge FAILED rows.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.Date

@Dao
internal interface AnalyticsDao {

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<AnalyticsEntity>): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AnalyticsEntity): Long

    @Query("SELECT * FROM analytics_item where sendStatus = :status")
    fun getAllRecordWithStatusInProgress(
        status: Int = SendStatus.STATUS_SENT
    ): List<AnalyticsEntity>

    /**
     * Returns at most limit READY rows dated strictly before date.
     */
    @Query("SELECT * FROM analytics_item where sendStatus = :status and date < :date limit :limit")
    fun getAnalyticsEntitiesForSend(
        limit: Int,
        date: Date,
        status: Int = SendStatus.STATUS_READY
    ): List<AnalyticsEntity>

    @Query("DELETE FROM analytics_item where sendStatus = :status")
    fun deleteAllSendRecords(status: Int = SendStatus.STATUS_FAILED)

    // Adds sum and count to the matching row; returns the number of updated rows
    @Query("UPDATE analytics_item SET sum = sum + :sum, date = :date, count = count + :count WHERE " +
            "network = :network AND " +
            "oid = :oid and " +
            "waterfall = :waterfall and " +
            "type = :type and " +
            "sendStatus = :status")
    /**
     * Only READY rows are merged, so a result of 0 means no READY row matched.
     */
    fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        network: String,
        oid: Int,
        waterfall: String,
        type: String,
        count: Int,
        status: Int = SendStatus.STATUS_READY
    ): Int
}
