/*
 * Names the Room table, and the DAO queries repeat the name as a literal.
 */
package com.almedex.fadskit.sdk.analytics.db

object AnalyticsTable {
    const val tableName = "analytics_item"
}
