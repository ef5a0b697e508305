/*
 * One aggregated analytics row. An id of 0 lets Room generate it on insert, and the DAOs' merge
 * query grows sum and count in place.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = AnalyticsTable.tableName)
data class AnalyticsEntity(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var count: Int = 0,
    var sum: Double,
    var date: Date,
    var network: String,
    var oid: Int,
    var waterfall: String,
    var type: String,
    var sendStatus: Int,
    var appVer: String,
    var revenue: String
)
