/*
 * Reads the "ads" block of a configuration JSON and writes its values into a caller-supplied
 * FadsSettings object in place. parseAdsSettings walks the block's "settings" (or "s") object key
 * by key and clamps several numbers to minimums. It hands the banner, interstitial and rewarded
 * sub-objects to parseDelayFads, and the SDK list to parseInitializeSdks, which uses
 * NetworkAdParamsMapper for each entry's parameters. Most keys have a long name and a short alias;
 * the alias is checked second, so when both appear the alias value is kept. Scalar fields are
 * overwritten, while the SDK list is appended to rather than replaced.
 */
package com.almedex.fadskit.config.parser

import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InitializeSdkModel
import com.almedex.fadskit.sdk.models.InterstitialFads
import com.almedex.fadskit.sdk.models.RewardedFads
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class AdsSettingsParser(private val networkAdParamsMapper: NetworkAdParamsMapper) {


    /**
     * Only checks for the key; a present "ads" whose value is not an object still returns true,
     * and only the absent case is logged.
     */
    fun hasAdsBlock(jsonObject: JSONObject): Boolean =
        if (jsonObject.has("ads")) {
            true
        } else {
            FadsLogger.log("parsingADSValues isADSBlockExist false ")
            false
        }

    /**
     * Returns null whenever getInt throws, for example when the key is missing or its value cannot
     * be read as a number.
     */
    fun getIntOrNull(jsonObject: JSONObject, key: String): Int? {
        return runCatching {
            jsonObject.getInt(key)
        }.getOrNull()
    }

    /**
     * Returns the failure delays and the bid wait for one ad format, both in milliseconds. For
     * {"df":[1,2.5],"wait_bids":3} the result is ([1000f, 2500f], 3000f).
     */
    @Synchronized
    private fun parseDelayFads(json: JSONObject): Pair<ArrayList<Float>, Float> {
        var delayFailed = JSONArray()
        // Used as the bid wait when neither "wait_bids" nor "wb" is present, so the second value
        // defaults to 5000f.
        val timeOut = 5000F
        var waitBids = timeOut
        val delayFailedArray = ArrayList<Float>()

        if (json.has("delay_failed")) {
            delayFailed = json.getJSONArray("delay_failed")
        }
        // Checked after "delay_failed", so the "df" array replaces it when both keys exist.
        if (json.has("df")) {
            delayFailed = json.getJSONArray("df")
        }

        // Delays arrive in seconds and are kept in milliseconds
        var i = 0
        val size = delayFailed.length()
        if (size > 0) {
            // The size check guards the do-while, whose body would otherwise run once and call
            // getDouble(0) on an empty array.
            do {
                val sec: Float = (delayFailed.getDouble(i) * 1000).toFloat()
                delayFailedArray.add(sec)
                i++
            } while (i < size)
        }

        if (json.has("wait_bids")) {
            val wbSec = json.getDouble("wait_bids")
            waitBids = (wbSec * 1000).toFloat()
        }
        // "wb" overrides "wait_bids" the same way; if only "wait_bids" is present, its converted
        // value passes through unchanged.
        var waitBidsFromWbField = waitBids
        if (json.has("wb")) {
            waitBidsFromWbField = (json.getDouble("wb") * 1000).toFloat()
        }

        return Pair(delayFailedArray, waitBidsFromWbField)
    }

    /**
     * Returns the "ads" object itself, or null when settings is null, "ads" is missing, or any
     * read throws. Values are written to settings as they are read, so a failure midway leaves the
     * earlier ones applied even though the result is null.
     */
    fun parseAdsSettings(jsonObject: JSONObject, settings: FadsSettings?): JSONObject? =
        settings?.let { fadsSettings ->
            try {
                val adsJsonObj = if (jsonObject.has("ads")) {
                    jsonObject.getJSONObject("ads")
                } else {
                    FadsLogger.log("parsingADSValues is empty")
                    null
                }

                adsJsonObj?.let { objAds ->

                    val settingsJson = if (objAds.has("settings")) {
                        objAds.getJSONObject("settings")
                    } else if (objAds.has("s")) {
                        objAds.getJSONObject("s")
                    } else {
                        FadsLogger.log("parsingADSValues is empty %s", jsonObject)
                        null
                    }

                    if (objAds.has("server_date")) {
                        val serverDate = objAds.getString("server_date")

                        // If the text does not match the pattern and parseDate returns null, the
                        // current time is stored instead.
                        fadsSettings.serverDate =
                            DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", serverDate)
                                ?: Date()
                    }
                    // Read after "server_date", so the short key wins when both are present.
                    if (objAds.has("sd")) {
                        val serverDate = objAds.getString("sd")

                        fadsSettings.serverDate =
                            DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", serverDate)
                                ?: Date()
                    }
                    // Each setting may come under its full key or its short alias; the alias is read last
                    settingsJson?.let { objSettings ->

                        if (objSettings.has("can_reuse")) {
                            // Only the exact value 1 enables reuse; 0, 2 or -1 all store false.
                            fadsSettings.canReuseConfig.set(objSettings.getInt("can_reuse") == 1)
                        }

                        if (objSettings.has("cr")) {
                            fadsSettings.canReuseConfig.set(objSettings.getInt("cr") == 1)
                        }

                        if (objSettings.has("missclick_maxwait")) {
                            fadsSettings.missclickMaxwait =
                                objSettings.getDouble("missclick_maxwait").toFloat()
                        }
                        if (objSettings.has("mmw")) {
                            fadsSettings.missclickMaxwait =
                                objSettings.getDouble("mmw").toFloat()
                        }

                        if (objSettings.has("log_enable")) {
                            fadsSettings.logEnable.set(objSettings.getInt("log_enable") == 1)

                        }
                        if (objSettings.has("le")) {
                            fadsSettings.logEnable.set(objSettings.getInt("le") == 1)
                        }

                        if (objSettings.has("banner_delay_load")) {
                            val bannerDelayLoadValueFromBDL = objSettings.getInt("banner_delay_load")
                            // Values below 1 are raised to 1, so 0 or -3 store 1, while 4 stays 4.
                            if (bannerDelayLoadValueFromBDL < 1) {
                                fadsSettings.bannerDelayLoad.set(1)
                            } else {
                                fadsSettings.bannerDelayLoad.set(bannerDelayLoadValueFromBDL)
                            }
                        }
                        if (objSettings.has("bdl")) {
                            val bdl = objSettings.getInt("bdl")
                            if (bdl < 1) {
                                fadsSettings.bannerDelayLoad.set(1)
                            } else {
                                fadsSettings.bannerDelayLoad.set(bdl)
                            }
                        }

                        if (objSettings.has("banner_delay_show")) {
                            val bannerDelayShowValue = objSettings.getInt("banner_delay_show")
                            // The show delay has a floor of 5: 3 stores 5, 12 stores 12.
                            if (bannerDelayShowValue < 5) {
                                fadsSettings.bannerDelayShow.set(5)
                            } else {
                                fadsSettings.bannerDelayShow.set(bannerDelayShowValue)
                            }
                        }

                        if (objSettings.has("bds")) {
                            val bds = objSettings.getInt("bds")
                            if (bds < 5) {
                                fadsSettings.bannerDelayShow.set(5)
                            } else {
                                fadsSettings.bannerDelayShow.set(bds)
                            }
                        }

                        if (objSettings.has("banner_request_timeout")) {
                            val bannerRequestTimeOutValueFromBrt = objSettings.getInt("banner_request_timeout")
                            // The banner request timeout has the same floor of 5.
                            if (bannerRequestTimeOutValueFromBrt < 5) {
                                fadsSettings.bannerRequestTimeOut.set(5)
                            } else {
                                fadsSettings.bannerRequestTimeOut.set(bannerRequestTimeOutValueFromBrt)
                            }
                        }

                        if (objSettings.has("brt")) {
                            val brt = objSettings.getInt("brt")
                            if (brt < 5) {
                                fadsSettings.bannerRequestTimeOut.set(5)
                            } else {
                                fadsSettings.bannerRequestTimeOut.set(brt)
                            }
                        }
                        if (objSettings.has("interstitial_request_timeout")) {
                            val interstitialReqTimeOutFromIrt =
                                objSettings.getDouble("interstitial_request_timeout")
                            // Read as a double, so fractions above the floor survive: 4.2 becomes
                            // 5.0, while 7.5 stays 7.5.
                            if (interstitialReqTimeOutFromIrt < 5) {
                                fadsSettings.interstitialRequestTimeOut = 5.0
                            } else {
                                fadsSettings.interstitialRequestTimeOut = interstitialReqTimeOutFromIrt
                            }
                        }
                        if (objSettings.has("irt")) {
                            val irt = objSettings.getDouble("irt")
                            if (irt < 5) {
                                fadsSettings.interstitialRequestTimeOut = 5.0
                            } else {
                                fadsSettings.interstitialRequestTimeOut = irt
                            }
                        }
                        if (objSettings.has("rewarded_request_timeout")) {
                            val rewardedReqTimeOutFromRrt = objSettings.getDouble("rewarded_request_timeout")
                            if (rewardedReqTimeOutFromRrt < 5) {
                                fadsSettings.rewardedRequestTimeOut = 5.0

                            } else {
                                fadsSettings.rewardedRequestTimeOut = rewardedReqTimeOutFromRrt
                            }
                        }
                        if (objSettings.has("rrt")) {
                            val rrt = objSettings.getDouble("rrt")
                            // The same floor of 5.0 as the long key, written as an expression.
                            fadsSettings.rewardedRequestTimeOut = if (rrt < 5.0) {
                                5.0
                            } else {
                                rrt
                            }
                        }
                        if (objSettings.has("stat_limit_count")) {
                            // These stat limits are stored without any clamping, so zero or
                            // negative values are kept as given.
                            fadsSettings.statLimitCount.set(objSettings.getInt("stat_limit_count"))
                        }
                        if (objSettings.has("slc")) {
                            fadsSettings.statLimitCount.set(objSettings.getInt("slc"))
                        }
                        if (objSettings.has("stat_min_limit_count")) {
                            fadsSettings.statMinLimitCount.set(objSettings.getInt("stat_min_limit_count"))
                        }
                        if (objSettings.has("smlc")) {
                            fadsSettings.statMinLimitCount.set(objSettings.getInt("smlc"))
                        }
                        if (objSettings.has("initialize_sdks")) {
                            // Both calls append to initializeSDKs, so if the long and short keys
                            // are both present, their entries are added together instead of one
                            // replacing the other.
                            parseInitializeSdks(fadsSettings, objSettings, "initialize_sdks")
                        }
                        if (objSettings.has("is")) {
                            parseInitializeSdks(fadsSettings, objSettings, "is")
                        }
                        if (objSettings.has("delay_next_request")) {
                            val timeDelay = objSettings.getLong("delay_next_request")
                            val minDelay = 1800L
                            // Clamped to at least 1800: 600 stores 1800, while 3600 stays 3600.
                            if (timeDelay < minDelay) {
                                fadsSettings.delayNextRequest.set(minDelay)
                            } else {
                                fadsSettings.delayNextRequest.set(timeDelay)
                            }
                        }
                        if (objSettings.has("dnr")) {
                            val dnr = objSettings.getLong("dnr")
                            if (dnr < 1800L) {
                                fadsSettings.delayNextRequest.set(1800L)
                            } else {
                                fadsSettings.delayNextRequest.set(dnr)
                            }
                        }

                        if (objSettings.has("banner") or objSettings.has("b")) {
                            // The long key is preferred here, unlike the scalar settings where the
                            // alias is read last; optJSONObject returns null when the value is
                            // missing or not an object.
                            var jsonData = objSettings.optJSONObject("banner")
                            if (jsonData == null) {
                                jsonData = objSettings.optJSONObject("b")
                            }

                            // The returned pair replaces the whole BannerFads object, so a block
                            // with no delay keys still resets it to an empty list and a 5000f
                            // wait.
                            val bannerDelayFads = parseDelayFads(jsonData)

                            fadsSettings.bannerFads = com.almedex.fadskit.sdk.models.BannerFads(
                                bannerDelayFads.first,
                                bannerDelayFads.second
                            )
                        }

                        if (objSettings.has("interstitial") or objSettings.has("i")) {

                            var jsonData = objSettings.optJSONObject("interstitial")
                            if (jsonData == null) {
                                jsonData = objSettings.optJSONObject("i")
                            }

                            val interstitialDelayFads = parseDelayFads(jsonData)

                            fadsSettings.interstitialFads = InterstitialFads(
                                interstitialDelayFads.first,
                                interstitialDelayFads.second
                            )
                        }

                        if (objSettings.has("rewarded") or objSettings.has("r")) {

                            var jsonData = objSettings.optJSONObject("rewarded")
                            if (jsonData == null) {
                                jsonData = objSettings.optJSONObject("r")
                            }
                            val rewardedDelayFads = parseDelayFads(jsonData)
                            fadsSettings.rewardedFads =
                                RewardedFads(rewardedDelayFads.first, rewardedDelayFads.second)
                        }

                    }

                }
                // The ads object is returned even when it had no settings block, so a non-null
                // result does not mean any setting was applied.
                adsJsonObj
            } catch (e: Exception) {
                // Any JSON type mismatch in the keys above ends up here and turns the result into
                // null.
                FadsLogger.log(LogMessages.PARSING_ADS_VALUES_ERROR.text, e.localizedMessage)
                null
            }
        }

    /**
     * Builds one InitializeSdkModel for each element of the array under key and appends it to
     * settings.initializeSDKs. Nothing is cleared first, so repeated calls accumulate entries.
     */
    @Synchronized
    private fun parseInitializeSdks(
        settings: FadsSettings,
        jsonObject: JSONObject,
        key: String
    ) {
        val jsonArray = jsonObject.getJSONArray(key)

        var i = 0
        val size = jsonArray.length()
        if (size > 0) {
            do {
                val tmpInitializeSdkModel = InitializeSdkModel()
                // getJSONObject throws if an element is not an object; the exception reaches
                // parseAdsSettings, and entries added before it stay in the list.
                val jArray = jsonArray.getJSONObject(i)

                if (jArray.has("network")) {
                    tmpInitializeSdkModel.lineItemNetworksModel.network =
                        jArray.getString("network")
                }
                // As with the other aliases, "n" overwrites "network" when an entry has both.
                if (jArray.has("n")) {
                    tmpInitializeSdkModel.lineItemNetworksModel.network =
                        jArray.getString("n")
                }

                // The mapper returns an empty map on missing or bad parameters, so an entry is
                // still added with only its network name.
                tmpInitializeSdkModel.lineItemNetworksModel.addNewServerLineItemParams(
                    networkAdParamsMapper.parseNetworkParams(jArray)
                )

                settings.initializeSDKs.add(tmpInitializeSdkModel)

                i++
            } while (i < size)
        }
    }

    /**
     * Thin wrapper over JSONObject.has with no alias handling.
     */
    fun hasKey(jsonObject: JSONObject, key: String): Boolean {
        return jsonObject.has(key)
    }
}
