/*
 * Declares the hooks a bidding flow implements. These cover building per-network bidding values
 * and line item JSON, fetching bid data asynchronously, running queued line item requests,
 * scheduling delayed actions, and resetting cache and state. The three adapter-created hooks have
 * empty default bodies, so an implementer overrides only the formats it handles.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingDeque

internal interface BiddingCallbacks {
    /**
     * The returned map may contain null values, unlike BiddingOperations.createBiddingValues,
     * whose map type allows none.
     */
    fun createBiddingValues(
        lineItem: LineItemNetworksModel,
        networksDataNames: NetworksDataNames?
    ): Map<String, String?>

    fun resetCache()
    fun onBannerAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    ) {
    }

    fun onInterstitialAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
    }

    fun onRewardedAdapterCreated(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
    }

    /**
     * The result arrives through callback rather than a return value, and the model may be null,
     * so the callback must handle a missing bid.
     */
    fun fetchBiddingData(lineItem: LineItemNetworksModel?, callback: (BiddingDataModel?) -> Unit)
    fun loadLineItems(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>)
    fun runWithDelay(action: () -> Unit, delay: Long)

    /**
     * fetchBiddingPrice takes the network and line item. whenStrictSuccess is a separate callback
     * from fetchBiddingPrice.
     */
    fun executeLineItemsRequest(
        whenStrictSuccess: () -> Unit,
        fetchBiddingPrice: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
        networkModels: LinkedBlockingDeque<LineItemNetworksModel>
    )

    fun isNetworkSupported(network: String): Boolean
    fun hasPendingRequests(): Boolean
    fun buildLineItemJson(lineItem: LineItemNetworksModel): JSONObject?
    fun resetState()
    fun onLineItemClosed(item: LineItemNetworksModel)
}
