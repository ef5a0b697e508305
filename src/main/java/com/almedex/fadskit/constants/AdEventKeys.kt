/*
 * Holds the string keys for ad events and their parameters, plus a few integer flags, as
 * compile-time constants. Event names mostly follow an ad_, format, action pattern for the
 * interstitial, rewarded and banner formats. Parameter keys such as adUnit, placement, revenue and
 * network are plain words. Because const val strings are inlined where they are used, a changed
 * value reaches other compiled modules only once they are rebuilt. Any code or stored data that
 * matches the old string then stops matching it.
 */
package com.almedex.fadskit.constants

object AdEventKeys {
    /**
     * ERROR and AD_UNIT carry no ad_ prefix, and adUnit is the only camelCase value in this
     * object, so look-ups must match that case exactly.
     */
    const val ERROR = "error"

    const val AD_UNIT = "adUnit"

    const val AD_SESSION = "ad_session"

    const val INTERSTITIAL_REQUEST = "ad_interstitial_request"

    const val INTERSTITIAL_SKIP_CACHED = "ad_interstitial_skip_cached"

    const val INTERSTITIAL_IMPRESSION = "ad_interstitial_impression"

    const val INTERSTITIAL_DUMMY_CLICK = "ad_interstitial_dummyclick"

    const val INTERSTITIAL_DID_EXPIRE = "ad_interstitial_didexpire"

    /**
     * Unlike the other interstitial events, this value has no ad_ prefix, so a filter on the
     * ad_interstitial_ prefix does not match it.
     */
    const val INTERSTITIAL_CLOSED = "interstitial_closed"

    const val APP_USER_CRASH = "app_user_crash"

    const val APP_ASSERT = "app_assert"

    const val ERROR_ACTIVITY_NULL = "fads_error_activity_null"

    const val USER_REQUEST_ID = "user_request_id"

    const val PLACEMENT = "placement"

    const val LINE_ITEM = "lineitem"

    const val TAG = "tag"

    const val REVENUE = "revenue"

    const val REASON = "reason"

    const val NETWORK = "network"

    const val REWARDED_REQUEST = "ad_rewarded_request"

    const val REWARDED_SKIP_CACHED = "ad_rewarded_skip_cached"

    const val REWARDED_CLICK = "ad_rewarded_click"

    const val REWARDED_SHOULD_REWARD = "ad_rewarded_shouldreward"

    const val REWARDED_IMPRESSION = "ad_rewarded_impression"

    const val REWARDED_CACHED = "ad_rewarded_cached"

    const val REWARDED_FAILED = "ad_rewarded_failed"

    const val REWARDED_SHOW = "ad_rewarded_show"

    const val REWARDED_DID_EXPIRE = "ad_rewarded_didexpire"

    const val REWARDED_FAIL_TO_SHOW = "ad_rewarded_failtoshow"

    const val REWARDED_WRONG_IMPRESSION = "ad_rewarded_wrong_impression"

    const val REWARDED_REQUEST_TIMEOUT = "ad_rewarded_request_timeout"

    const val INTERSTITIAL_MISS_CLICK = "ad_interstitial_missclick"

    const val BANNER_SKIP_CACHED = "ad_banner_skip_cached"

    const val BANNER_VIEW_CLICK = "ad_banner_viewclick"

    const val BANNER_DUMMY_CLICK = "ad_banner_dummyclick"

    const val BANNER_CACHED = "ad_banner_cached"

    const val BANNER_FAILED = "ad_banner_failed"

    const val BANNER_IMPRESSION = "ad_banner_impression"

    const val BANNER_REQUEST = "ad_banner_request"

    const val BANNER_REQUEST_TIMEOUT = "ad_banner_request_timeout"

    const val SUCCESS = "success"

    const val CREATIVE_ID = "creative_id"

    const val LIID = "liid"

    const val MODE = "mode"

    const val REWARDED_FIX_WATERFALL_IMP = "ad_rewarded_fix_waimp"

    const val INTERSTITIAL_FIX_WATERFALL_IMP = "ad_interstitial_fix_waimp"

    const val CONNECTION = "connection"

    const val INTERSTITIAL_FAIL_TO_SHOW = "ad_interstitial_failtoshow"

    const val INTERSTITIAL_REQUEST_TIMEOUT = "ad_interstitial_request_timeout"

    const val WATERFALL_ID = "waterfall_id"

    const val INTERSTITIAL_SHOW = "ad_interstitial_show"

    const val INTERSTITIAL_FAILED = "ad_interstitial_failed"

    const val INTERSTITIAL_CLICK = "ad_interstitial_click"

    const val BANNER_MISS_CLICK = "ad_banner_missclick"

    const val BANNER_CLICK = "ad_banner_click"

    const val INTERSTITIAL_CACHED = "ad_interstitial_cached"

    const val INTERSTITIAL_WRONG_IMPRESSION = "ad_interstitial_wrong_impression"

    const val WIDTH = "width"

    const val HEIGHT = "height"

    const val ID = "id"

    const val TIME = "time"

    const val TIME_1S = "time_1s"

    /**
     * FLAG_1, FLAG_2 and FLAG_4 are distinct powers of two, so they can be combined with or and
     * tested with and; for example, 1 or 4 gives 5.
     */
    const val FLAG_1 = 1
    const val FLAG_2 = 2
    const val FLAG_4 = 4

    /**
     * This has the same value as FLAG_1, so a bit mask cannot tell the two apart.
     */
    const val FLAG_1_ALT = 1
}
