/*
 * Holds the settings block, whose defaults stay in effect until the parsed config overwrites them.
 * Counters and flags are atomics and the other fields are volatile, so a config thread can write
 * while ad threads read. The list of networks to start is copy-on-write, so it can be iterated
 * while entries are added.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.constants.ConfigDefaults
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * The "settings" block of the config. Banner delays and timeouts are in seconds, the delay-fads
 * values in milliseconds.
 */
class FadsSettings {
    @Volatile var serverDate: Date? = null
    val canReuseConfig = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    @Volatile var missclickMaxwait: Float = ConfigDefaults.FLOAT_5
    val logEnable = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    val bannerDelayLoad = AtomicInteger(ConfigDefaults.INT_3)
    val bannerDelayShow = AtomicInteger(ConfigDefaults.INT_15)
    val bannerRequestTimeOut = AtomicInteger(ConfigDefaults.INT_10)
    @Volatile var interstitialRequestTimeOut: Double = ConfigDefaults.DOUBLE_10
    @Volatile var rewardedRequestTimeOut: Double = ConfigDefaults.DOUBLE_10
    val statLimitCount = AtomicInteger(ConfigDefaults.INT_1000)
    val statMinLimitCount = AtomicInteger(ConfigDefaults.DEFAULT_100)
    val delayNextRequest = AtomicLong(ConfigDefaults.TTL_30MIN)
    val initializeSDKs: MutableList<InitializeSdkModel> = CopyOnWriteArrayList()
    /**
     * Each of the three formats starts with no retry delays and a bid wait of FLOAT_5000.
     */
    @Volatile var bannerFads = BannerFads(ArrayList(), ConfigDefaults.FLOAT_5000)
    @Volatile var interstitialFads = InterstitialFads(ArrayList(), ConfigDefaults.FLOAT_5000)
    /**
     * The two delays below are val, so nothing can change them after construction.
     */
    @Volatile var rewardedFads = RewardedFads(ArrayList(), ConfigDefaults.FLOAT_5000)
    /** Seconds between two interstitials. */
    val delayInterstitialInterstitial: Float = ConfigDefaults.FLOAT_30
    /** Seconds between an interstitial and a rewarded ad. */
    val delayRewardedInterstitial: Float = ConfigDefaults.FLOAT_5_2
    val interTimeOutForRequestToShowActivity = AtomicLong(ConfigDefaults.LONG_6)
    val rewardedTimeOutForRequestToShowActivity = AtomicLong(ConfigDefaults.LONG_6)
}
