/*
 * Reads an integer network id from the liid_network entry of a line-item params map, returning -1
 * when the map is null, the key is absent or the value does not parse, and logging each such case.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages

object NetworkIdReader {

    @JvmStatic
    @Synchronized
    fun parseLiidNetworkId(line_item_params: Map<String, Any?>?): Int {

        return try {
            synchronized(this) {
                val liID: Int = if (line_item_params != null && line_item_params.containsKey("liid_network")) {
                    // The value goes through toString, so 7 or "7" give 7, while a null value
                    // becomes "null" and fails to parse.
                    line_item_params["liid_network"].toString().toInt()
                } else {
                    FadsLogger.log(LogMessages.BANNER_ADAPTER_GET_LIID_NETWORK_ID.text, javaClass, line_item_params)
                    -1
                }
                try {
                    liID
                } catch (e: Exception) {
                    FadsLogger.log(LogMessages.BANNER_ADAPTER_GET_LIID_NETWORK_ID.text, javaClass, e.localizedMessage)
                    throw IllegalMonitorStateException()
                }
            }

        } catch (e: Exception) {
            FadsLogger.log(LogMessages.BANNER_ADAPTER_GET_LIID_NETWORK_ID.text, javaClass, e.localizedMessage)
            -1
        }

    }

}
