package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads bid and network params from JSON text. Unreadable text gives an empty result.
 */
object BidParamsJsonMapper {

    /** A JSON object's keys and values, values as parsed (String, number, ...). */
    @JvmStatic
    fun parseToMap(json: String): Map<String?, Any> = try {
        val jsonObject = JSONObject(json)
        jsonObject.keys().asSequence().associateWith { jsonObject.get(it) }
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.VALIDATION_ERROR.text, json, e.localizedMessage)
        emptyMap()
    }

    /** A JSON object's keys with each value as a string. */
    @JvmStatic
    fun mapParams(jsonObject: JSONObject): Map<String, String> =
        jsonObject.keys().asSequence().associateWith { jsonObject.get(it).toString() }

    /** A JSON array's items as strings, for example ["z1","z2"]. */
    @JvmStatic
    fun parseStringArray(json: String): Array<String> = try {
        val jsonArray = JSONArray(json)
        Array(jsonArray.length()) { jsonArray.get(it).toString() }
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.VALIDATION_ERROR.text, json, e.localizedMessage)
        emptyArray()
    }

    @JvmStatic
    fun parseZoneIds(json: String): Array<String> = parseStringArray(json)
}
