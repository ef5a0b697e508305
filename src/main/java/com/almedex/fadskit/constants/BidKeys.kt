/*
 * Holds the string keys used for bidding and ad-network parameters as compile-time constants.
 * Several constants share a value: IS_TEST, IS_TEST_2 and IS_TEST_3 are all isTest, and
 * APP_ID_ALT, APP_ID_2 and APP_ID_3 are all appId. Swapping one of these for another changes
 * nothing at run time. Each key must keep the exact case and separators of its value, and the
 * values mix camelCase, snake_case and hyphens.
 */
package com.almedex.fadskit.constants

object BidKeys {
    const val AD_UNIT_ID = "adUnitId"

    const val APP_ID = "app_id"

    const val APP_KEY = "app_key"

    const val PID = "pid"

    const val IS_TEST = "isTest"

    /**
     * SEPARATOR is the only value here that is not a key name; it is a single hyphen.
     */
    const val SEPARATOR = "-"

    const val ZONE_ID = "zone_id"

    const val ALL_ZONE_IDS = "all_zone_ids"

    const val ADUNIT_FORMAT = "adunit_format"

    const val MEDIUM_RECTANGLE = "medium_rectangle"

    const val VIDEO = "video"

    const val VNG_MIN_SPACE_LOAD_AD = "vng_min_space_load_ad"

    const val VNG_MIN_SPACE_INIT = "vng_min_space_init"

    const val APP_ID_ALT = "appId"

    const val INSTANCE_ID = "instanceId"

    const val PLACEMENT_ID = "placementId"

    const val VNG_DEVICE_ID_OPT_OUT = "vng_device_id_opt_out"

    const val CLIENT_OPTIONS = "clientoptions"

    const val IS_TEST_2 = "isTest"

    const val APP_ID_2 = "appId"

    const val PUBLISHER_ID = "publisherId"

    const val AD_SPACE_ID = "adSpaceId"

    const val IS_VIDEO = "isVideo"

    const val SELLER_ID = "sellerID"

    const val USER_ID_CLIENT = "user_id_client"

    /**
     * This is the only key in this object whose words are joined with hyphens instead of
     * underscores or camelCase.
     */
    const val REWARDED_AD_CUSTOMER_ID = "rewarded-ad-customer-id"

    const val CUSTOM_BID_SDK = "custom_bid_sdk"

    const val CUSTOM_BID_PRICE = "custom_bid_price"

    const val PIDS = "pids"

    const val ADM = "adm"

    const val SLOT_UUID = "slotUUID"

    const val SMA_UB_UNIQUE_ID = "sma_ub_unique_id"

    const val SPOT_ID = "spotId"

    const val SITE_ID = "siteId"

    const val IS_TEST_3 = "isTest"

    const val BANNER_ADS = "bannerads"

    const val ADID = "adid"

    const val APPLICATION_KEY = "applicationKey"

    const val PLACEMENT_ID_2 = "placementId"

    const val APP_KEY_CAMEL = "appKey"

    const val GAME_ID = "gameId"

    const val APP_ID_3 = "appId"

    const val PLACEMENT_ID_3 = "placementId"

    /**
     * adUnitID differs from the adUnitId of AD_UNIT_ID only in the case of its last letter, so the
     * two are separate keys in any case-sensitive map.
     */
    const val AD_UNIT_ID_ALT = "adUnitID"

    const val HB_BIDDER = "hb_bidder"

    const val HB_PRICE = "hb_price"

    const val LIID_NETWORK = "liid_network"

    const val PRICEMAP = "pricemap"

    const val BID_CASHED_TIME = "bid_cashed_time"

    const val AD_WIDTH = "ad_width"

    const val AD_HEIGHT = "ad_height"

    const val BID_CURRENCY = "bid_currency"

    const val BID_PRICE = "bid_price"

    const val BID_NAME = "bid_name"

    const val BID_LIVE = "bid_live"

    const val BID_TOKEN = "bid_token"

    const val BID_DATA_MODEL = "bid_data_model"

    const val IAB_CONSENT_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"
}
