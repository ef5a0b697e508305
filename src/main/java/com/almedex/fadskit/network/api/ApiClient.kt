/*
 * Builds OkHttp POST requests with JSON bodies for the config and analytics endpoints, sends them
 * asynchronously through the shared client from HttpClientHolder, and turns each outcome into an
 * ApiResult passed to a caller-supplied lambda. Request bodies come from RequestParams and
 * RequestBuilder using the injected DeviceInfo, while JsonParser turns response text into
 * JSONObject values. The public methods synchronize on the client instance, but responses arrive
 * later on OkHttp's callback thread through ResponseCallback, outside that lock. initCertificates
 * is separate from the request methods.
 */
package com.almedex.fadskit.network.api

import com.almedex.fadskit.analytics.AnalyticsDataModel
import com.almedex.fadskit.analytics.RequestBuilder
import com.almedex.fadskit.config.RequestParams
import com.almedex.fadskit.device.DeviceInfo
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.injection.HttpClientHolder
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.conscrypt.Conscrypt
import org.json.JSONObject
import java.io.IOException
import java.security.Security

/**
 *  Сервис для отправки запросов
 */
internal class ApiClient constructor(
    private val deviceManager: DeviceInfo,
    private val jsonManager: JsonParser
) : RequestFactory {

    /**
     * Resolved when the first request is built and then reused; it is null if parsing failed, and
     * that null goes to RequestBody.create as is.
     */
    private val mediaType by lazy { getJsonMediaType() }


    override fun initCertificates() {
        // Registers Conscrypt as the top-priority security provider if it is not installed yet
        try {
            // A new provider object is made on every call, but it is inserted only when none with
            // that name is registered, so repeated calls leave one Conscrypt entry.
            val providerConscrypt = Conscrypt.newProvider()
            if (Security.getProvider(providerConscrypt.name) == null) {
                Security.insertProviderAt(providerConscrypt, 1)
                FadsLogger.log(LogMessages.INSERT_CERTIFICATE_OKHTTP_SUCCESS.text)
            }
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.INSERT_CERTIFICATE_OKHTTP_ERROR.text, e.localizedMessage)
        }
    }

    @Synchronized
    @Throws(Exception::class)
    override fun createConfigRequest(
        urlConfig: String,
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): Request {
        // Exceptions from building the params or from an unparsable urlConfig are not caught here
        // and reach the caller.
        return Request
            .Builder()
            .post(
                RequestBody.create(
                    mediaType,
                    RequestParams.createParams(
                        uniqueID,
                        deviceManager,
                        wfId,
                        appVersion,
                        isTabletScreen
                    ).toString()
                )
            )
            .url(urlConfig)
            .build()
    }

    /**
     * Always returns null; requestEmptyConfig reports the same empty case through the callback.
     */
    override fun createEmptyRequest(): Request? {
        return null
    }

    @Synchronized
    @Throws(Exception::class)
    override fun createAnalyticsRequest(
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean,
        fadsUrlStatistics: String,
        models: List<AnalyticsDataModel>
    ): Request {
        // Embeds the body from buildParams, not createParams as the config
        // request does.
        return Request.Builder()
            .post(
                RequestBody.create(
                    mediaType,
                    RequestBuilder.buildRequest(
                        models,
                        createBodyConfig(uniqueID, wfId, appVersion, isTabletScreen)
                    ).toString()
                )
            )
            .url(fadsUrlStatistics)
            .build()
    }

    @Synchronized
    override fun requestEmptyConfig(lambda: (ApiResult<JSONObject?>) -> Unit) {
        try {
            // Reported as Failure with an empty JSON object, so callers take the failure path
            // without a null.
            lambda(ApiResult.Failure(LogMessages.EMPTY_REQUEST_CONFIGURATION.text, jsonManager.createEmptyJson()))
        } catch (e: Exception) {
            // Reached only if building the empty JSON or the lambda itself throws; the error is
            // logged and not passed on.
            FadsLogger.log(LogMessages.CREATE_CUSTOM_CALLBACK_ERROR_RESPONSE.text, e.localizedMessage)
        }
    }

    @Synchronized
    override fun enqueueRequest(request: Request, lambda: (ApiResult<JSONObject?>) -> Unit) {
        try {
            // With no client in the holder nothing is sent and the lambda is never called, though
            // the request is still logged below.
            HttpClientHolder.getClient()?.newCall(request)?.enqueue(createCallback(lambda))
            FadsLogger.log(LogMessages.CONFIG_REQUEST.text, request.toString())
        } catch (e: Exception) {
            // An exception while creating or enqueuing the call is only logged, so the lambda is
            // not called.
            FadsLogger.log(LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text, request, e.localizedMessage)
        }
    }

    @Synchronized
    private fun createCallback(function: (ApiResult<JSONObject?>) -> Unit): Callback {
        return ResponseCallback(function, this)
    }

    // Обработчик ответа
    private class ResponseCallback(
        private val handler: (ApiResult<JSONObject?>) -> Unit,
        private val apiClient: ApiClient
    ) : Callback {
        /**
         * An exception without a message yields an empty string, and the data is whatever
         * parseBody makes of the request's text form.
         */
        override fun onFailure(call: Call, e: IOException) {
            try {
                handler(ApiResult.Failure(e.localizedMessage ?: "", apiClient.jsonManager.parseBody(call.request().toString())))
            } catch (e: Exception) {
                FadsLogger.log(LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text, call.isExecuted(), e.localizedMessage)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // Set just before the handler runs, so an exception thrown inside the handler reaches
            // the catch without causing a second handler call.
            var handled = false
            try {
                // peekBody copies the body without consuming it, so the text stays available for
                // logging after parseResponse reads the real body.
                val body = response.peekBody(Long.MAX_VALUE).string()
                // isSuccessful covers codes 200 to 299; for example a 200 with body {} gives
                // Success with an empty JSONObject.
                if (response.isSuccessful) {
                    // A body that does not parse throws here, and the catch below reports a Failure
                    // instead.
                    val parsedResponse = apiClient.jsonManager.parseResponse(response)!!
                    FadsLogger.log(LogMessages.RESPONSE_SUCCESSFUL.text, parsedResponse.toString())
                    handled = true
                    handler(ApiResult.Success(parsedResponse))
                } else {
                    FadsLogger.log(LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text, body, call)
                    // Example: a 404 whose body is the plain text Not Found makes parseResponse
                    // return null, the !! throws with handled still false, and the catch sends a
                    // Failure with response.message() and the result of parseBody, which is null
                    // here.
                    val parsedError = apiClient.jsonManager.parseResponse(response)!!
                    handled = true
                    handler(ApiResult.Failure(body, parsedError))
                }
            } catch (e: Exception) {
                // Any failure above ends here, including one thrown by the handler, which is then
                // only logged.
                var body: String? = null
                runSafely {
                    // If this block does not assign body, it stays null, and body.toString() below
                    // passes the text "null" to parseBody, which then returns null.
                    body = response.peekBody(Long.MAX_VALUE).string()
                }
                val message = response.message() ?: LogMessages.EMPTY_STUB_WHEN_RESPONSE_IS_EMPTY.text
                FadsLogger.log(
                    LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text,
                    body,
                    e.localizedMessage
                )
                if (!handled) {
                    handler(
                        ApiResult.Failure(
                            message,
                            apiClient.jsonManager.parseBody(body.toString())
                        )
                    )
                }
            }
        }
    }

    /**
     * Used only by createAnalyticsRequest; it forwards the same arguments to
     * RequestParams.buildParams along with this client's DeviceInfo.
     */
    @Synchronized
    @Throws(Exception::class)
    private fun createBodyConfig(
        uniqueId: String,
        wfID: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): JSONObject {
        return RequestParams.buildParams(
            uniqueId,
            deviceManager,
            wfID,
            appVersion,
            isTabletScreen
        )
    }
}
