/*
 * Declares the bidding pipeline steps around a shared AtomicInteger request counter. The steps are
 * processing line items, handling returned bid data, trying to load the next line item and
 * resetting. Two internal extensions work on that counter: one exposes it as a property, and one
 * takes one off it without letting it drop below zero.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

interface BiddingOperations {
    fun getRequestCounter(): AtomicInteger
    fun createNetworkJson(lineItem: LineItemNetworksModel): JSONObject?
    fun createBiddingValues(item: LineItemNetworksModel?, network: NetworksDataNames?): Map<String, String>
    fun setLoadLimit(quantity: Int)
    fun processLineItems(
        willStartBidding: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    )

    fun processBiddingData(
        willStartBidding: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        model: BiddingDataModel?
    )

    fun tryLoadNextLineItem(
        liIndex: Int,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        willStartBidding: AtomicBoolean
    ): Boolean

    fun notifyLineItemReady(item: LineItemNetworksModel)
    fun resetLineItems(
        willStartBidding: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    )
}

/**
 * Calls getRequestCounter on every read, so it reflects whatever instance the implementation
 * returns at that moment.
 */
internal val BiddingOperations.requestCounter: AtomicInteger get() = getRequestCounter()

/** Takes one outstanding request off the counter in one atomic step; false when none is left. */
internal fun BiddingOperations.tryDecrementRequestCounter(): Boolean {
    val counter = getRequestCounter()
    // Compare-and-set loop: if another thread changes the value between get and compareAndSet, the
    // set fails and the loop retries with the fresh value. Example: two threads both read 1; one
    // sets it to 0 and returns true, while the other retries, reads 0 and returns false.
    while (true) {
        val current = counter.get()
        if (current == 0) return false
        if (counter.compareAndSet(current, current - 1)) return true
    }
}
