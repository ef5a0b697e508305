/*
 * Declares how requests for the config and analytics endpoints are built, how an empty config is
 * reported, and how a request is sent, with results delivered to a lambda as ApiResult; ApiClient
 * implements it.
 */
package com.almedex.fadskit.network.api

import com.almedex.fadskit.analytics.AnalyticsDataModel
import okhttp3.Request
import org.json.JSONObject

/**
 * Интерфейс по созданию реквеста
 */
internal interface RequestFactory {
    fun createConfigRequest(
        urlConfig: String,
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): Request

    /**
     * The nullable return lets an implementation signal that there is no request to send.
     */
    fun createEmptyRequest(): Request?

    fun createAnalyticsRequest(
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean,
        fadsUrlStatistics: String,
        models: List<AnalyticsDataModel>
    ): Request

    fun requestEmptyConfig(lambda: (ApiResult<JSONObject?>) -> Unit)

    fun enqueueRequest(request: Request, lambda: (ApiResult<JSONObject?>) -> Unit)

    fun initCertificates()
}
