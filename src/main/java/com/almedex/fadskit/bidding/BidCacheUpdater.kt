/*
 * Copies a cached header-bidding result onto the line item it names, so that item carries the
 * bid's price, bidder and data. The single public method checks for the required keys, matches the
 * line item by number, updates it, then records an analytics entry and logs the price.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.banner.util.parseDoubleOrZero
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

internal class BidCacheUpdater(
    private val analyticsUseCase: ParamsProvider,
    private val dateTimeManager: DateUtils
) {
    fun applyCachedBid(
        type: String,
        biddingDataModel: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        val biddingValues = biddingDataModel?.biddingValues
        if (biddingDataModel != null && biddingValues != null &&
            biddingValues.containsKey("hb_bidder") &&
            biddingValues.containsKey("hb_price")
        ) {
            // A missing liid_network falls back to 0, which matches only a line item whose liid is
            // 0. A value that is not an integer string makes toInt throw.
            val liidNetwork = biddingValues["liid_network"]?.toInt() ?: 0
            val networkModelLineItem = networkModelLineItems.firstOrNull { lineItem ->
                lineItem.liid.get() == liidNetwork
            }
            networkModelLineItem?.let { lineItem ->
                lineItem.analytics.cachedTimeRequestBidInMillis.set(dateTimeManager.now())
                lineItem.biddingPrice = biddingValues["hb_price"]?.parseDoubleOrZero() ?: 0.0
                biddingValues["hb_bidder"]?.let {
                    // The bidder is appended to the current name on every call. Network "net" with
                    // bidder "x" becomes "net-x", and a second call on the same item would give
                    // "net-x-x".
                    lineItem.network = buildNetworkName(lineItem, it)
                }
                lineItem.setUpBiddingDataModel(biddingDataModel)
                analyticsUseCase.saveDoEntry(type, "bid_cache", lineItem)
                FadsLogger.i(
                    LogMessages.BIDDING_PRICE_FROM_NETWORK.text, lineItem.biddingPrice, lineItem.network, type
                )
            }
        }
    }

    private fun buildNetworkName(lineItem: LineItemNetworksModel, bidder: String): String {
        return "${lineItem.network}-$bidder"
    }
}
