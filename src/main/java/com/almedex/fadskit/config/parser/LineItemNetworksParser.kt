/*
 * Turns one JSON array of line items into LineItemNetworksModel objects. parseNetworks reads each
 * element and copies its network name, liid, revenue, order revenue, bidding flag and delay into a
 * fresh model. It then hands the whole element to NetworkAdParamsMapper for server params. Short
 * keys (r, or, ub, de) are read after their long forms, so when both appear the short one wins;
 * the network name instead prefers network over n. Any exception stops the loop and returns the
 * models built so far.
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONArray
import org.json.JSONObject

class LineItemNetworksParser(
    private val adParamsMapper: NetworkAdParamsMapper
) {

    // Values below 10 (or not numeric) are treated as 0.
    private fun parseRevenueThreshold(key: String, jsonObject: JSONObject): Double {
        // get throws for a missing key, so callers check has first; toString lets a numeric string
        // such as "12.5" parse as well as a JSON number. Example: 12.5 stays 12.5, 9.99 becomes
        // 0.0.
        val value = jsonObject.get(key).toString().toDoubleOrNull() ?: 0.0
        return if (value >= 10.0) value else 0.0
    }

    /**
     * Locks this parser instance, so two calls on one instance run one at a time.
     */
    @Synchronized
    fun parseNetworks(key: String, jsonParentObject: JSONObject): List<LineItemNetworksModel> {
        val resultList = mutableListOf<LineItemNetworksModel>()

        try {
            // Throws when the key is missing or does not hold an array; the catch then returns an
            // empty list.
            val jsonArray: JSONArray = jsonParentObject.getJSONArray(key)
            val arraySize = jsonArray.length()
            if (arraySize > 0) {
                for (i in 0 until arraySize) {
                    val lineItemNetworksModel = LineItemNetworksModel()
                    val items: JSONObject = jsonArray.getJSONObject(i)

                    // optString gives an empty string for a missing key, so ifEmpty falls back to
                    // n when network is absent or empty.
                    if (items.has("network") or items.has("n")) {
                        lineItemNetworksModel.setNetwork(
                            items.optString("network").ifEmpty { items.optString("n") })
                    }
                    if (items.has("liid") or items.has("liid")) {
                        lineItemNetworksModel.liid.set(items.getInt("liid"))
                    }
                    if (items.has("liid")) {
                        lineItemNetworksModel.liid.set(items.getInt("liid"))
                    }
                    if (items.has("revenue")) {
                        lineItemNetworksModel.setRevenue(items.getDouble("revenue"))
                    }
                    if (items.has("r")) {
                        lineItemNetworksModel.setRevenue(items.getDouble("r"))
                    }
                    if (items.has("order_revenue")) {
                        lineItemNetworksModel.setOrderRevenue(items.getDouble("order_revenue"))
                    }
                    if (items.has("or")) {
                        lineItemNetworksModel.setOrderRevenue(items.getDouble("or"))
                    }
                    if (items.has("use_bidding")) {
                        // Only the value 1 sets true; 0, 2 or any other integer gives false.
                        lineItemNetworksModel.useBidding.set(items.getInt("use_bidding") == 1)
                    }
                    if (items.has("ub")) {
                        lineItemNetworksModel.useBidding.set(items.getInt("ub") == 1)
                    }

                    if (items.has("delay_expired")) {
                        val value =
                            parseRevenueThreshold("delay_expired", items)
                        // Goes through parseRevenueThreshold, so a delay under 10 is stored as
                        // 0.0.
                        lineItemNetworksModel.setDelayExpired(value)
                    }

                    if (items.has("de")) {
                        val value =
                            parseRevenueThreshold("de", items)
                        lineItemNetworksModel.setDelayExpired(value)
                    }

                    lineItemNetworksModel.clearServerLineItemParams()
                    // The mapper receives the whole element, so it can read keys beyond the ones
                    // handled above.
                    lineItemNetworksModel.addNewServerLineItemParams(adParamsMapper.parseNetworkParams(items))
                    resultList.add(lineItemNetworksModel)
                    // Logs once per parsed item, each time with the whole array.
                    FadsLogger.log(LogMessages.PARSING_CONFIG_NETWORKS_MODEL_OK.text, jsonArray)
                }
            }
        } catch (e: Exception) {
            // A bad value for getInt or getDouble also lands here, dropping that item and every
            // item after it; items already added stay in the returned list.
            FadsLogger.log(LogMessages.PARSING_CONFIG_NETWORKS_MODEL_ERROR.text, e.localizedMessage ?: "")
        }
        return resultList
    }
}
