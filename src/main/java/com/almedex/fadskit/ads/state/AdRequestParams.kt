/*
 * Builds the parameter maps sent with ad requests for bidding, line items and banners from the
 * same inputs. Each builder adds only non-null values, and the user id and custom bid go in only
 * when a line item is given. Every builder also merges the line item's local parameters into its
 * server parameters whenever that local set is non-empty, so each call changes the line item it is
 * given.
 */
package com.almedex.fadskit.ads.state

import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONObject

internal class AdRequestParams {

    /**
     * Fallback size for buildBannerParams, used only when its bannerModel is null; if both are
     * null, no ad_width or ad_height keys are added.
     */
    private var bannerSize: FadsBannerSize? = null

    @Synchronized
    fun setBannerSize(size: FadsBannerSize?) {
        bannerSize = size
    }




    fun buildBidParams(
        userId: String?,
        isAdToAdapters: Boolean,
        customBid: JSONObject?,
        bidData: BiddingDataModel?,
        lineItem: LineItemNetworksModel?
    ): Map<String, Any> {
        // LinkedHashMap keeps keys in insertion order; the other two builders use HashMap.
        return LinkedHashMap<String, Any>().apply {
            bidData?.let {
                put("bid_data_model", it)
            }
            // Example: with a line item and isAdToAdapters true, isSetPad is 1; without a line
            // item the key is missing altogether, as are liid_network, bid_cashed_time,
            // user_id_client and custom_bid_sdk.
            lineItem?.let { item ->
                put("isSetPad", if (isAdToAdapters) 1 else 0)
                put("liid_network", item.liid.toString())
                put("bid_cashed_time", item.analytics.cachedTimeRequestBidInMillis.get())
                userId?.let {
                    put("user_id_client", it)
                }
                customBid?.let {
                    put("custom_bid_sdk", it)
                }
                val local = item.readLocalLineItemParams()
                if (local.isNotEmpty()) item.addNewServerLineItemParams(local)
            }
        }
    }

    fun buildLineItemParams(
        userId: String?,
        customBid: JSONObject?,
        bidData: BiddingDataModel?,
        lineItem: LineItemNetworksModel?
    ): Map<String, Any> {
        // Same keys as buildBidParams except isSetPad.
        return HashMap<String, Any>().apply {
            bidData?.let {
                put("bid_data_model", it)
            }
            lineItem?.let { item ->
                put("liid_network", item.liid.toString())
                put("bid_cashed_time", item.analytics.cachedTimeRequestBidInMillis.get())
                userId?.let {
                    put("user_id_client", it)
                }
                customBid?.let {
                    put("custom_bid_sdk", it)
                }
                val local = item.readLocalLineItemParams()
                if (local.isNotEmpty()) {
                    item.addNewServerLineItemParams(local)
                }
            }
        }
    }

    fun buildBannerParams(
        userId: String?,
        lineItem: LineItemNetworksModel?,
        bidData: BiddingDataModel?,
        customBid: JSONObject?,
        bannerModel: BannerModel?
    ): Map<String, Any> {
        return HashMap<String, Any>().apply {
            // A given bannerModel wins over the stored bannerSize; for example, a 320x50 model
            // with a stored 300x250 size yields ad_width 320 and ad_height 50.
            if (bannerModel != null) {
                put("ad_width", bannerModel.fadsBannerSize.bannerWidth)
                put("ad_height", bannerModel.fadsBannerSize.bannerHeight)
                FadsLogger.log(LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, bannerModel.fadsBannerSize)
            } else bannerSize?.let {
                put("ad_width", it.bannerWidth)
                put("ad_height", it.bannerHeight)
                FadsLogger.log(LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, it)
            }
            bidData?.let {
                put("bid_data_model", it)
            }
            lineItem?.let { item ->
                put("bid_cashed_time", item.analytics.cachedTimeRequestBidInMillis.get())
                // liid goes in through get() here, unlike the toString() used by the other two
                // builders.
                put("liid_network", item.liid.get())
                userId?.let {
                    put("user_id_client", it)
                }
                customBid?.let {
                    put("custom_bid_sdk", it)
                }
                val local = item.readLocalLineItemParams()
                if (local.isNotEmpty()) item.addNewServerLineItemParams(local)
            }
        }
    }
}
