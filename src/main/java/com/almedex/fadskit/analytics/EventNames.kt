/*
 * Lists the event name strings for waterfall, bid, request, impression and click outcomes as
 * shared compile-time constants.
 */
package com.almedex.fadskit.analytics

object EventNames {

    const val WATERFALL_SUCCESS = "waterfall_success"
    const val WATERFALL_FAILED = "waterfall_failed"
    const val BID_CACHE = "bid_cache"
    const val BID_FAIL = "bid_fail"
    const val REQUEST_CACHE = "request_cache"
    const val IMPRESSION = "impression"
    const val CLICK = "click"
    const val REQUEST_FAIL = "request_fail"
    const val BID_TIMEOUT = "bid_timeout"
    const val REQUEST_TIMEOUT = "request_timeout"

}
