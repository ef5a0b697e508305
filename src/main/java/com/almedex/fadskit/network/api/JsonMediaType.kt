/*
 * Parses the JSON media type with a UTF-8 charset for request bodies, logging and returning null
 * if parsing throws.
 */
package com.almedex.fadskit.network.api

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.MediaType

internal fun getJsonMediaType(): MediaType? = try {
    MediaType.parse("application/json; charset=utf-8")
} catch (e: Exception) {
    FadsLogger.log(LogMessages.MEDIA_TYPE_PARSING_ERROR.text, e.localizedMessage)
    null
}
