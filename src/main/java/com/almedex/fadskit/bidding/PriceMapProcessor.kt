/*
 * Resolves a bid's price by looking up its pricemap key in each queued line item's own server-side
 * pricemap. This only runs when the bid has a dtbAdResponse. On a hit, the item gets biddingPrice
 * from the mapped value, the bid model and a bid_cache entry. On a miss, the price is zeroed, the
 * model is detached, bid_fail is recorded and an app_assert event is sent. Each checked item is
 * then logged with its resulting price, and items without a pricemap parameter are left as they
 * are.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.banner.util.BidParamsJsonMapper
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.banner.util.RevenueFormatter
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONException
import java.util.concurrent.LinkedBlockingDeque

internal class PriceMapProcessor(
    private val analyticsUseCaseImpl: ParamsProvider,
    private val dateTimeManager: DateUtils
) {

    /**
     * There is no catch inside, so exceptions from parsing the pricemap or from converting its
     * values propagate to the caller.
     */
    @Throws(JSONException::class)
    fun processBidCache(
        type: String,
        model: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        if (model?.dtbAdResponse != null) {
            // price is null when the bid values have no pricemap entry; the later containsKey
            // lookup is done with that value as given.
            val price = model.biddingValues["pricemap"]
            if (JsonUtils.alwaysTrue(price)) {

                // Look up the bid key in each line item's own price map.
                for (modelLineItem in networkModelLineItems) {
                    // Unlike BiddingPriceUpdater, every item with a pricemap is processed, not
                    // only the first match.
                    if (modelLineItem.readServerLineItemParams()
                            .containsKey("pricemap")
                    ) {
                        val bidMapString =
                            modelLineItem.readServerLineItemParams().getValue("pricemap")
                        val dataList = BidParamsJsonMapper.parseToMap(bidMapString)

                        if (dataList.containsKey(price)) {
                            modelLineItem.analytics.cachedTimeRequestBidInMillis.set(
                                dateTimeManager.now()
                            )
                            // The mapped value must be a String that parses as a Double; a
                            // non-String value throws ClassCastException and stops the loop for
                            // the remaining items. The parsed number goes through
                            // RevenueFormatter.toDecimalRevenue and is converted back to Double.
                            modelLineItem.biddingPrice = RevenueFormatter.toDecimalRevenue(
                                (dataList[price] as String).toDouble()
                            ).toDouble()
                            modelLineItem.upBiddingDataModel = model
                            analyticsUseCaseImpl.saveDoEntry(
                                type,
                                "bid_cache",
                                modelLineItem
                            )
                        } else {
                            // A miss sets the price to 0.0 and clears upBiddingDataModel,
                            // overwriting any bid that an earlier pass left on the item.
                            FadsLogger.log(LogMessages.BIDDING_AMAZON_PRICE_ERROR.text, price, dataList)
                            modelLineItem.biddingPrice = 0.0
                            modelLineItem.upBiddingDataModel = null
                            modelLineItem.analytics.apply {
                                cachedTimeRequestBidFailInMillis.set(dateTimeManager.now())
                            }
                            analyticsUseCaseImpl.saveDoEntry(type, "bid_fail", modelLineItem)
                            // Besides the bid_fail entry, the miss is also reported as an
                            // app_assert event built from the item's params.
                            analyticsUseCaseImpl.sendDoEvent(
                                "app_assert",
                                analyticsUseCaseImpl.getIfParamsWithModel(
                                    type,
                                    modelLineItem,
                                    "1"
                                ),
                                1
                            )
                        }

                        // This log runs for both hits and misses, so a miss is logged with price
                        // 0.0.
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
    }
}
