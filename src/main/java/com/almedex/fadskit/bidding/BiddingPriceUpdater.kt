/*
 * Applies a bid that arrived with a notification to the matching queued line item. It reads the
 * line item id from the bid values and finds the first item in the deque with that liid. When that
 * item's server params contain appId, it stamps the bid time, stores the price and bid model,
 * records a bid_cache analytics entry and logs the price. Bids without a notification or without
 * liid_network change nothing.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

internal class BiddingPriceUpdater(
    private val analyticsUseCase: ParamsProvider,
    private val dateTimeManager: DateUtils
) {

    fun processBidNotification(
        type: String,
        model: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        if (model?.bidWithNotification != null && model.biddingValues.containsKey("liid_network")) {
            // toInt throws NumberFormatException on a non-numeric id. A null value becomes 0,
            // which matches only a line item whose liid is 0.
            val liId = model.biddingValues["liid_network"]?.toInt() ?: 0
            // The first line item with the notified line item id receives the bid.
            val modelLineItem = networkModelLineItems.firstOrNull { it.liid.get() == liId }
            // An item without appId in its server params is left untouched and nothing is logged.
            if (modelLineItem != null && modelLineItem.readServerLineItemParams().containsKey("appId")) {
                modelLineItem.analytics.apply {
                    cachedTimeRequestBidInMillis.set(dateTimeManager.now())
                }
                modelLineItem.apply {
                    // The notified price is divided by 100.0, so a price of 250 becomes a
                    // biddingPrice of 2.5.
                    biddingPrice = model.bidWithNotification.price / 100.0
                    upBiddingDataModel = model
                }
                modelLineItem.apply {
                    analyticsUseCase.saveDoEntry(type, "bid_cache", this)
                }

                FadsLogger.log(
                    LogMessages.BIDDING_PRICE_FROM_NETWORK.text,
                    modelLineItem.biddingPrice,
                    modelLineItem.network,
                    type
                )
            }
        }
    }
}
