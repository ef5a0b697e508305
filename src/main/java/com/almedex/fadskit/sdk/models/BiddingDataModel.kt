package com.almedex.fadskit.sdk.models

import com.amazon.device.ads.DTBAdResponse
import com.facebook.biddingkit.gen.BidWithNotification
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A bid from one bidder: the key/value pairs sent with the request, and the bidder's own response.
 */
data class BiddingDataModel(
    val biddingValues: Map<String, String>,
    val bidWithNotification: BidWithNotification?,
    val dtbAdResponse: DTBAdResponse?,
    @JvmField val isBidWin: AtomicBoolean
) {
    fun isBidWin(): AtomicBoolean = isBidWin
}
