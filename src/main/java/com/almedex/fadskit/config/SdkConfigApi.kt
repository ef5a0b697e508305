/*
 * Declares the config operations that SdkConfigManager implements. These keep consent and log
 * flags in key-value storage, build and enqueue the config request, and parse a params JSON into
 * cached banner, interstitial and rewarded models.
 */
package com.almedex.fadskit.config

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.RewardedModel

import java.util.Calendar

import okhttp3.Request

import org.json.JSONObject

internal interface SdkConfigApi {
    fun validateParams(params: JSONObject): Boolean
    fun setGdprFlags(isApply: Boolean, isConsented: Boolean)
    fun setCcpaFlags(isApply: Boolean, isOptOut: Boolean)
    fun setPadFlag(padFlag: Boolean)
    fun setInstallDate(calendar: Calendar)
    fun clearCache()
    fun setUniqueId(randomUUID: String)
    fun setLogEnabled(enable: Boolean)
    fun setConfigUrl(url: String?)
    fun setStatisticsUrl(url: String?)
    /**
     * In SdkConfigManager, a blank config URL, including one set as null, yields the empty request
     * instead.
     */
    fun createRequest(uniqueID: String): Request?
    fun sendRequest(request: Request, lambda: (result: ApiResult<JSONObject?>) -> Unit)
    fun cacheParams(params: JSONObject)
    fun storeParams(params: JSONObject): Boolean
    fun canReuseConfig(config: JSONObject): Boolean
    /**
     * SdkConfigManager resets each null model and reports an error for empty params. It may call
     * callback several times: once for each model parser, then with Success(true).
     */
    fun initialize(
        params: JSONObject,
        settings: FadsSettings?,
        modelBanner: BannerModel?,
        modelInterstitial: InterstitialModel?,
        modelRewarded: RewardedModel?,
        callback: (result: ApiResult<Boolean>) -> Unit
    )

    /**
     * This tests whether the key is present, while hasSystemKey reads its boolean value.
     */
    fun isSystemFlag(key: String): Boolean
    fun hasSystemKey(key: String): Boolean
    fun getIntValue(key: String): Int
    fun setIntValue(key: String, value: Int)
    fun isLogEnabled(): Boolean
    fun getUniqueId(): String
    fun getInterstitialModel(): InterstitialModel?
    fun getRewardedModel(): RewardedModel?
    fun getSettings(): FadsSettings?
    fun getLastUpdateMillis(): Long
    fun getSystemParams(): JSONObject?
    val timeoutConfig: JSONObject?
    fun getBannerModel(): BannerModel?
}
