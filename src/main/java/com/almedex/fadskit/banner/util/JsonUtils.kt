/*
 * Small string, JSON and null-handling helpers. Most parsing helpers try the org.json constructors
 * and turn a failure into false, null, zero, an empty string or the unchanged input, some of them
 * logging through FadsLogger; prettyPrintJson instead lets parse errors escape. The JsonUtils
 * object forwards to the top-level functions.
 */
package com.almedex.fadskit.banner.util

import android.text.TextUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts the argument with toString before appending, so "abc" yields "abcvalue: " and null
 * yields "nullvalue: ".
 */
internal fun withValuePrefix(string: String?) = string.toString() + "value: "

/**
 * Both functions would compile to the same static withValuePrefix(String) method, so the JVM name
 * keeps them apart.
 */
@JvmName("withValuePrefixExt")
internal fun String?.withValuePrefix() = withValuePrefix(this)

/**
 * The helpers of this file under the name JsonUtils, for Kotlin and Java callers.
 */
internal object JsonUtils {
    @JvmStatic
    fun <R> runSafely(block: () -> R) = com.almedex.fadskit.banner.util.runSafely(block)

    fun <T1 : Any, T2 : Any, R : Any> letBoth(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? =
        com.almedex.fadskit.banner.util.letBoth(p1, p2, block)

    fun alwaysTrue(text: CharSequence?) = text.alwaysTrue()

    fun prettyPrintJsonOrArray(text: String) = text.prettyPrintJsonOrArray()

    // Resolves to this package's substringBefore, so a missing key yields an empty string, not the
    // whole text.
    fun substringBeforeDelimiter(text: String, key: String) = text.substringBefore(key)
}

/** A map as JSON object text, for example {"a":"1"}. */
internal fun mapToJsonString(map: Map<String, Any?>): String = JSONObject(map).toString()

/** The "adid" bid value is a JSON object of ad id params; anything else gives no params. */
internal fun mapAdIdParams(adIdValue: String?): Map<String, String> =
    adIdValue?.toJsonObjectOrNull()?.let { BidParamsJsonMapper.mapParams(it) } ?: emptyMap()

/**
 * Counts divisions by ten until zero: 12345 gives 5, -120 gives 3 because the sign is ignored, and
 * 0 gives 0.
 */
internal fun Long.digitCount(): Long {
    var value = this
    var digits: Long = 0
    while (value != 0.toLong()) {
        value /= 10
        digits++
    }
    return digits
}

internal fun CharSequence?.alwaysTrue(): Boolean = true

internal fun <T1 : Any, T2 : Any, R : Any> letBoth(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? = when {
    p1 != null && p2 != null -> block(p1, p2)
    else -> null
}

/**
 * Returns Unit whatever block returns; only Exception subclasses are caught and logged, while
 * Errors propagate.
 */
internal fun <R> runSafely(block: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.EXTENSION_ERROR.text, e.localizedMessage)
    }
}

internal fun String.substringBefore(key: String): String =
    try {
        // When key is absent indexOf returns -1 and substring throws, so "a=b" with "=" gives "a"
        // but "ab" gives "".
        substring(0, indexOf(key))
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.EXTENSION_ERROR.text, e.localizedMessage)
        ""
    }

internal fun String.isJsonArray(): Boolean =
    try {
        JSONArray(this)
        true
    } catch (exception: Exception) {
        false
    }

internal fun String.isJsonObject(): Boolean =
    try {
        JSONObject(this)
        true
    } catch (exception: Exception) {
        false
    }

internal fun String.toJsonObjectOrNull(): JSONObject? =
    try {
        JSONObject(this)
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.VALIDATION_ERROR.text, this, e.localizedMessage)
        null
    }

internal fun String.toJsonArrayOrNull(): JSONArray? =
    try {
        JSONArray(this)
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.VALIDATION_ERROR.text, this, e.localizedMessage)
        null
    }

internal fun String.parseDoubleOrZero(): Double =
    try {
        // Unparseable text such as "abc" becomes 0.0 after logging.
        toDouble()
    } catch (e: Exception) {
        FadsLogger.log(LogMessages.EXTENSION_ERROR.text, e.localizedMessage)
        0.0
    }

/**
 * Tries an object first and an array only if that fails.
 */
internal fun String.isValidJsonOrArray(): Boolean {
    try {
        JSONObject(this)
    } catch (ex: Exception) {
        try {
            JSONArray(this)
        } catch (ex1: Exception) {
            return false
        }
    }
    return true
}

internal fun String.prettyPrintJsonOrArray(): String {
    var stringJson: String = this
    return when {
        TextUtils.isEmpty(stringJson) -> {
            println("Empty/Null json content")
            stringJson
        }
        else -> try {
            val json = stringJson.trim()
            // Only the first character after trimming picks the parser; any other text is returned
            // trimmed, not reformatted.
            when {
                json.startsWith("{") -> {
                    val jsonObject = JSONObject(json)
                    val prettyJson = jsonObject.toString(4)
                    prettyJson
                }
                json.startsWith("[") -> {
                    val jsonArray = JSONArray(json)
                    val prettyJson = jsonArray.toString(4)
                    prettyJson
                }
                else -> {
                    println("Invalid Json")
                    json
                }
            }
        } catch (e: JSONException) {
            // invalid content is returned untrimmed
            println("Invalid Json")
            stringJson
        }
    }
}

internal fun String.prettyPrintJson(): String {
    var stringJson = this
    return when {
        TextUtils.isEmpty(stringJson) -> {
            println("Empty/Null json content")
            stringJson
        }
        else -> {
            // No catch here: invalid JSON or array text throws JSONException to the caller.
            val jsonObject = JSONObject(stringJson)
            val prettyJson = jsonObject.toString(4)
            prettyJson
        }
    }
}
