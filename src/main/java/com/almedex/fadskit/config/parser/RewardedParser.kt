/*
 * Fills a RewardedModel from the rewarded (or wr) section of a config object. Its line items come
 * from LineItemNetworksParser and its waterfall id from waterfallid or wid. The callback is
 * invoked only from the catch, with Success(false); a normal run only logs.
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.RewardedModel
import org.json.JSONObject

internal class RewardedParser(
    private val networksParser: LineItemNetworksParser
) {

    fun parseRewarded(
        jsonObject: JSONObject,
        model: RewardedModel?,
        callback: (ApiResult<Boolean>) -> Unit,
    ) {
        // A null model skips everything, including the callback.
        if (model != null) {
            try {
                if (jsonObject.has("rewarded") or jsonObject.has("wr")) {
                    // rewarded wins; wr is used only when rewarded is missing or not an object. If
                    // neither holds an object, the !! below throws and the catch reports
                    // Success(false).
                    val rewardedChildObject = jsonObject.optJSONObject("rewarded").let {
                        if (it == null) {
                            jsonObject.optJSONObject("wr")
                        } else {
                            it
                        }
                    }
                    val networkParam =
                        if (rewardedChildObject!!.isNull("networks")) "ns" else "networks"
                    CollectionUtils.replaceAll(
                        model.networkModelLineItems,
                        networksParser.parseNetworks(
                            networkParam,
                            rewardedChildObject!!
                        )
                    )
                    if (rewardedChildObject.has("waterfallid")) {
                        model.waterFallId.set(rewardedChildObject.getInt("waterfallid"))
                    }
                    // Read after waterfallid, so wid wins when both exist.
                    if (rewardedChildObject.has("wid")) {
                        model.waterFallId.set(rewardedChildObject.getInt("wid"))
                    }
                }
                FadsLogger.log(LogMessages.PARSING_CONFIG_REWARDED_OK.text)
            } catch (e: Exception) {
                val msg = LogMessages.PARSING_CONFIG_REWARDED_ERROR.text + e.localizedMessage
                FadsLogger.log(msg)
                callback.invoke(ApiResult.Success((false)))
            }
        }
    }
}
