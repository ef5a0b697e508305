/*
 * Turns response bodies and strings into JSONObject values, logging any failure and returning null
 * rather than throwing, so callers get an object or null.
 */
package com.almedex.fadskit.network.api

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.Response
import org.json.JSONObject

/**
 * Вспомогательный класс для обработки JSON
 */
internal class JsonParser {
    fun parseResponse(response: Response): JSONObject? =
        try {
            // string() consumes the body, so a second call on the same response yields null, as
            // does a null body failing the !!.
            JSONObject(response.body()?.string()!!)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.VALIDATION_ERROR.text, response, e.localizedMessage)
            null
        }

    fun parseBody(body: String): JSONObject? =
        try {
            JSONObject(body)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.VALIDATION_ERROR.text, body, e.localizedMessage)
            null
        }

    fun createEmptyJson(): JSONObject = JSONObject()
}
