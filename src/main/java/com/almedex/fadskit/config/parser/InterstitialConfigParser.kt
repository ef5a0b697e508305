/*
 * Reads the interstitial waterfall from a config JSON into an InterstitialModel. It mirrors the
 * banner parser: networks are parsed by LineItemNetworksParser and replace the model's line items,
 * and "wid" overrides "waterfallid". Unlike the banner parser, the network list is replaced even
 * when neither "networks" nor "ns" exists. Exceptions are logged, and the callback then receives
 * ApiResult.Success(false).
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.InterstitialModel
import org.json.JSONObject

internal class InterstitialConfigParser(private val networksModelMapper: LineItemNetworksParser) {

    fun parseInterstitialConfig(json: JSONObject, model: InterstitialModel?, callback: (ApiResult<Boolean>) -> Unit) {
        model?.let { interstitialModel ->
            try {
                if (json.has("interstitial") or json.has("wi")) {
                    // Prefers the "interstitial" object and falls back to the "wi" alias.
                    val interstitial = json.optJSONObject("interstitial") ?: json.optJSONObject("wi")

                    // A missing or null "networks" falls through to "ns".
                    val networksKey = if (interstitial.isNull("networks")) "ns" else "networks"

                    CollectionUtils.replaceAll(
                        interstitialModel.networkModelLineItems,
                        networksModelMapper.parseNetworks(networksKey, interstitial)
                    )

                    if (interstitial.has("waterfallid")) {
                        interstitialModel.waterFallId.set(interstitial.getInt("waterfallid"))
                    }
                    if (interstitial.has("wid")) {
                        interstitialModel.waterFallId.set(interstitial.getInt("wid"))
                    }


                    FadsLogger.log(LogMessages.PARSING_CONFIG_INTERSTITIAL_OK.text)
                }

                FadsLogger.log(LogMessages.PARSING_CONFIG_INTERSTITIAL_OK.text)

            } catch (e: Exception) {
                FadsLogger.log(LogMessages.PARSING_CONFIG_INTERSTITIAL_ERROR.text + "\n " + e.localizedMessage)
                // The callback is invoked only on this failure path, with a successful result that
                // carries false.
                callback.invoke(ApiResult.Success(false))
            }

        }


    }
}
