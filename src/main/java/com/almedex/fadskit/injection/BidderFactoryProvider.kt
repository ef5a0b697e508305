/*
 * A function object handed to lazy; each invoke wraps a new BiddingKitCache in a new
 * BiddingCacheStoreWrapper.
 */
package com.almedex.fadskit.injection

import com.almedex.fadskit.bidding.BiddingCacheStoreWrapper
import com.almedex.fadskit.bidding.BiddingKitCache

internal object BidderFactoryProvider : () -> BiddingCacheStoreWrapper {
    override fun invoke(): BiddingCacheStoreWrapper =
        BiddingCacheStoreWrapper(BiddingKitCache())
}
