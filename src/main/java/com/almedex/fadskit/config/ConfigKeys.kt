/*
 * Holds the string keys read from config JSON and statistics payloads. Most come as pairs of a
 * long snake_case name and a short abbreviation, alongside two Double defaults and a date pattern.
 * SdkConfigManager.canReuseConfig looks up canReuse and then canReuseShort, so whichever of the
 * two is present decides the flag. Several constants share one value (for example "n" under three
 * names), so any of them matches the same key.
 */
package com.almedex.fadskit.config

object ConfigKeys {
    const val bannerDisplayShort = "bds"
    const val waterfallId = "waterfallid"
    const val waterfallIdShort = "wid"
    const val orderRevenue = "order_revenue"
    const val orderRevenueShort = "or"
    const val paramsKeyShort = "k"
    const val bannerRequestTimeout = "banner_request_timeout"
    const val bannerRequestTimeoutShort = "brt"
    /**
     * Checked after can_reuse in canReuseConfig, so it wins when both appear: can_reuse=1 with
     * cr=0 gives false, and any value other than 1 also gives false.
     */
    const val canReuseShort = "cr"
    const val canReuse = "can_reuse"
    const val delayNextRequestShort = "dnr"
    const val delayNextRequest = "delay_next_request"
    const val delayFailedShort = "df"
    const val delayFailed = "delay_failed"
    const val bannerDelayShow = "banner_delay_show"
    const val rewardedRequestTimeoutShort = "rrt"
    const val rewardedRequestTimeout = "rewarded_request_timeout"
    const val logEnableShort = "le"
    const val logEnable = "log_enable"
    const val bannerDelayLoadShort = "bdl"
    const val bannerDelayLoad = "banner_delay_load"
    const val msgShort = "m"
    const val sdkShort = "sd"
    /**
     * Both name constants hold the same string, so the long and short lookups reach the same
     * field.
     */
    const val nameShort = "name"
    const val name = "name"
    const val eventsFilterInternalShort = "efi"
    const val eventsFilterInternal = "events_filter_internal"
    const val revenueShort = "r"
    const val revenue = "revenue"
    const val interstitialRequestTimeoutShort = "irt"
    const val interstitialRequestTimeout = "interstitial_request_timeout"
    const val statMinLimitCountShort = "smlc"
    const val statMinLimitCount = "stat_min_limit_count"

    const val serverDate = "server_date"
    const val waitBids = "wait_bids"
    const val waitBidsShort = "wb"
    const val delayExpired = "delay_expired"
    const val useBidding = "use_bidding"
    const val initShort = "i"
    const val settings = "settings"
    const val banner = "banner"
    const val interstitial = "interstitial"
    const val initializeSdks = "initialize_sdks"
    const val useBiddingShort = "ub"
    const val ads = "ads"
    const val delayExpiredShort = "de"
    const val missclickMaxWaitShort = "mmw"
    const val missclickMaxWait = "missclick_maxwait"
    /**
     * A Double rather than an Int, and the same 30.0 as defaultDelay.
     */
    const val defaultTimeout = 30.0
    const val statLimitCount = "stat_limit_count"
    const val success = "success"
    const val settingsShort = "s"
    const val maskAlt = "mask"
    const val paramsAbbrev = "p"
    const val lineItemIdAlt = "liid"
    const val messageAlias = "m"
    const val lineItemId = "liid"
    const val valueShort = "v"
    const val networksShort = "ns"
    const val defaultDelay = 30.0
    const val rewardedShort = "wr"
    const val revenueAlias = "r"
    const val networkShortAlt = "n"
    const val params = "params"
    const val paramsValue = "params.value"
    const val bidsShort = "b"
    const val mask = "mask"
    const val logEnableFlag = "is"
    /**
     * A pattern with a 24-hour clock (HH) and no time zone or milliseconds.
     */
    const val dateFormat = "yyyy-MM-dd HH:mm:ss"
    const val customEvents = "custom_events"
    const val rewarded = "rewarded"
    const val interstitialShort = "wi"
    const val statLimitCountShort = "slc"
    const val networkAlias = "n"
    const val network = "network"
    const val networks = "networks"
    const val paramsAlt = "params"
    const val paramsKey = "params.key"
    const val waitBidsShortAlt = "wb"
    /**
     * networkShort, networkAlias and networkShortAlt all equal "n", just as msgShort and
     * messageAlias share "m".
     */
    const val networkShort = "n"
    const val paramsShortAlt = "p"
}
