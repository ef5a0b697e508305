/*
 * Private field names for one revenue item; RevenueSerializer writes the same names as string
 * literals instead of using these.
 */
package com.almedex.fadskit.analytics

private const val REVENUE_KEY = "revenue"
private const val OID_KEY = "oid"
private const val COUNT_KEY = "count"
private const val WATERFALL_KEY = "waterfall"
private const val SDATE_KEY = "sdate"
private const val TYPE_KEY = "type"
private const val SUM_KEY = "sum"
private const val RECID_KEY = "recid"
private const val APPVER_KEY = "appver"
private const val NETWORK_KEY = "network"
