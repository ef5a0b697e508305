/*
 * Wraps an AnalyticsDao behind the LegacyAnalyticsDao interface so that database errors do not
 * reach callers. Each method except deleteAll catches any Exception from its DAO call, logs it
 * through FadsLogger, and returns a fallback: an empty list or zero. getEntitiesForSend and
 * getCountSince run the same DAO query, and the count is just that list's size. The only state is
 * the injected DAO, so calls need no set order.
 */
package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.analytics.AnalyticsLogMessage
import com.almedex.fadskit.sdk.logs.FadsLogger
import java.util.Date

internal class AnalyticsRepositoryImpl(private val analyticsDao: AnalyticsDao) : LegacyAnalyticsDao {

    override fun getEntitiesForSend(sendStatus: Int, date: Date): List<AnalyticsEntity> {
        return try {
            analyticsDao.getAnalyticsEntitiesForSend(sendStatus, date)
        } catch (e: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text,
                this.toString(),
                e.localizedMessage ?: ""
            )
            // An empty list stands both for "no matching rows" and for "query failed"; callers
            // cannot tell the two apart.
            listOf()
        }
    }

    override fun getCountSince(sendStatus: Int, date: Date): Int {
        return try {
            // The count loads every matching entity and then takes its size, so the cost grows
            // with the number of pending rows.
            val list =
                analyticsDao.getAnalyticsEntitiesForSend(sendStatus, date)
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text,
                sendStatus,
                list.size
            )
            list.size
        } catch (e: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text,
                this.toString(),
                e.localizedMessage ?: ""
            )
            // Zero here is also what a successful query with no matching rows would return.
            0
        }
    }


    override fun insert(data: AnalyticsEntity): Long {
        // Logged before the try, so every insert attempt is recorded whether or not it succeeds.
        FadsLogger.log(AnalyticsLogMessage.ANALYTICS_INSERT_RECORD_IN_DB.text, data)
        return try {
            analyticsDao.insert(data)
        } catch (e: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_INSERT_RECORD_IN_DB.text,
                data.toString(),
                e.localizedMessage ?: ""
            )
            // A returned 0 marks a failed insert.
            0
        }
    }

    override fun insertAll(models: List<AnalyticsEntity>): Int {
        return try {
            analyticsDao.insertAll(models)
        } catch (e: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                models.toString(),
                e.localizedMessage ?: ""
            )
            // Failures are logged under the update message, not an insert message, and 0 is
            // reported as the affected count.
            0
        }
    }

    override fun getAllEntities(): List<AnalyticsEntity> {
        return try {
            // Returns whatever the DAO's in-progress query yields, not necessarily every row in
            // the table.
            analyticsDao.getAllRecordWithStatusInProgress()
        } catch (error: Exception) {
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS.text,
                error.localizedMessage
            )
            listOf()
        }
    }

    override fun updateFieldsSumAndCount(
        fieldSum: Double,
        date: Date,
        waterfall: String,
        fieldCountRequest: Int,
        type: String,
        versionApp: String,
        fieldOId: Int
    ): Int {
        return try {
            // Sits inside the try, so an error while formatting the date is also caught;
            // versionApp and fieldOId are passed to the DAO but not logged.
            FadsLogger.log(
                AnalyticsLogMessage.ANALYTICS_UPDATE_FIELDS_DB.text,
                AnalyticsLogMessage.ANALYTICS_FIELDS_SUM.text,
                fieldSum,
                AnalyticsDates.formatDate(date),
                waterfall,
                fieldCountRequest,
                AnalyticsLogMessage.ANALYTICS_FIELDS_EVENT_TYPE.text,
                type
            )
            analyticsDao.updateFieldsSumAndCount(
                fieldSum,
                date,
                waterfall,
                fieldCountRequest,
                type,
                versionApp,
                fieldOId
            )
        } catch (error: Exception) {
            // Only the error message is logged, or an empty string if it is null, without the
            // arguments that caused it.
            FadsLogger.log(error.localizedMessage ?: "")
            0
        }
    }

    override fun deleteAll() {
        // Not wrapped in try/catch, so any DAO exception propagates to the caller.
        analyticsDao.deleteAllSendRecords()
    }
}
