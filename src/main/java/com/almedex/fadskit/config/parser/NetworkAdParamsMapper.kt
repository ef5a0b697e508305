/*
 * Extracts the string parameters of one network entry into a new map, reading "params" or its
 * alias "p" and passing the object to BidParamsJsonMapper.mapParams. Any exception is logged and
 * yields an empty map, so callers always get a map back.
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.banner.util.BidParamsJsonMapper
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONObject

class NetworkAdParamsMapper {

    @Synchronized
    fun parseNetworkParams(jsonNetworkObject: JSONObject): MutableMap<String, String> =
        try {
            hashMapOf<String, String>().apply {
                // "params" is used unless it is missing or JSON null; then "p" is read, and a
                // non-object value throws into the catch below.
                if (jsonNetworkObject.has("params") or jsonNetworkObject.has("p")) {
                    putAll(
                        BidParamsJsonMapper.mapParams(
                            jsonNetworkObject.getJSONObject(
                                if (jsonNetworkObject.isNull("params")) {
                                    "p"
                                } else {
                                    "params"
                                }
                            )
                        )
                    )
                }
            }

        } catch (e: Exception) {
            FadsLogger.log(LogMessages.NETWORK_AD_PARAMS_ERROR.text, e.localizedMessage)
            // A new empty map is returned, so nothing collected before the failure is kept.
            hashMapOf()
        }
}
