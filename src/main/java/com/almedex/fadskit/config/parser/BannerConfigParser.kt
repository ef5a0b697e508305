/*
 * Reads the banner waterfall from a config JSON into a BannerModel. It replaces the model's
 * network line items using LineItemNetworksParser and sets the waterfall id, with "wid" overriding
 * "waterfallid". On success it logs the model and does not use the callback. Any exception is
 * logged and reported as ApiResult.Success(false).
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import org.json.JSONObject

internal class BannerConfigParser(private val networksModelMapper: LineItemNetworksParser) {

    fun parseBannerConfig(json: JSONObject, model: BannerModel?, callback: (ApiResult<Boolean>) -> Unit) {
        model?.let { bannerModel ->
            try {
                // The block may come under its full key or its short alias
                if (json.has("banner") or json.has("wb")) {

                    // The full key wins when both hold objects.
                    val banner = json.optJSONObject("banner") ?: json.optJSONObject("wb")


                    if (banner.has("networks") or banner.has("ns")) {
                        // isNull is true both for a missing key and for JSON null, so "ns" is used
                        // unless "networks" holds a real value.
                        val networksKey = if (banner.isNull("networks")) "ns" else "networks"

                        CollectionUtils.replaceAll(
                            bannerModel.networkModelLineItems,
                            networksModelMapper.parseNetworks(networksKey, banner)
                        )
                    }

                    if (banner.has("waterfallid")) {
                        bannerModel.waterFallId.set(banner.getInt("waterfallid"))
                    }

                    if (banner.has("wid")) {
                        bannerModel.waterFallId.set(banner.getInt("wid"))
                    }
                }

                FadsLogger.log(LogMessages.PARSING_CONFIG_BANNER_OK.text, bannerModel.toString())

            } catch (e: Exception) {
                FadsLogger.log(LogMessages.PARSING_CONFIG_BANNER_ERROR.text, e.localizedMessage ?: "")
                // This is the only place the callback is invoked, so callers hear from this method
                // only on failure.
                callback.invoke(ApiResult.Success(false))
            }

        }

    }
}
