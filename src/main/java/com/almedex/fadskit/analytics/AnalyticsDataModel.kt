/*
 * Holds one immutable analytics record with value-based equality; callers must supply every field
 * except id, which defaults to zero.
 */
package com.almedex.fadskit.analytics

import java.util.Date

internal data class AnalyticsDataModel(
    val id: Int = 0,
    val count: Int,
    val sum: Double,
    val date: Date,
    val recid: Int,
    val network: String,
    val oid: Int,
    val waterfall: String,
    val type: String,
    val sendStatus: Int,
    val appVer: String,
    val revenue: String
)
