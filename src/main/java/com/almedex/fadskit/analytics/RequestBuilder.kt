/*
 * Wraps serialized analytics rows and a request config object into one JSON request body.
 */
package com.almedex.fadskit.analytics

import org.json.JSONObject

/**
 * The private constructor means requests are built only through the companion.
 */
internal class RequestBuilder private constructor() {
    companion object {
        /**
         * Locks the companion object, so concurrent builds run one at a time.
         */
        @Synchronized
        fun buildRequest(
            models: List<AnalyticsDataModel>,
            creteRequestConfig: JSONObject
        ): JSONObject {
            val json = JSONObject()
            json.put("items", RevenueSerializer.toJsonArray(models))
            json.put("id", creteRequestConfig)
            return json
        }
    }
}
