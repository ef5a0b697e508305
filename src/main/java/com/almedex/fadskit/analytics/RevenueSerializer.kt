/*
 * Turns analytics rows into a JSON array with one object per row, in list order.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.device.DateUtils
import org.json.JSONArray
import org.json.JSONObject

internal object RevenueSerializer {
    /**
     * Locks on this object, so concurrent calls serialize one at a time.
     */
    @Synchronized
    fun toJsonArray(models: List<AnalyticsDataModel>): JSONArray {
        val itemArray = JSONArray()
        for (model in models) {
            val jsonObject = JSONObject().apply {
                put("count", model.count)
                put("sum", model.sum)
                put(
                    "sdate",
                    DateUtils.formatDate(DATE_FORMAT, model.date)
                )
                put("recid", model.recid)
                put("network", model.network)
                put("oid", model.oid)
                put("waterfall", model.waterfall)
                put("type", model.type)
                put("appver", model.appVer)
                put("revenue", model.revenue)
            }
            // An empty list yields an empty array, not null.
            itemArray.put(jsonObject)
        }
        return itemArray
    }
}
