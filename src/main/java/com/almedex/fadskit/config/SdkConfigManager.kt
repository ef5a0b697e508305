package com.almedex.fadskit.config

import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.injection.ApiFactories
import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.network.api.RequestFactory
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.RewardedModel

import java.util.Calendar

import okhttp3.Request

import org.json.JSONObject

/**
 * @property systemStorage Contains calls to access the system parameters.
 * @property cache Contains calls to access cached data.
 * @property mappersModule Object factory to generate mappers.
 * @property networkManager A network manager to generate and execute requests.
 */
internal class SdkConfigManager(
    private val systemStorage: KeyValueStorage,
    private val cache: AdsStateStore,
    private val mappersModule: ApiFactories,
    private val networkManager: RequestFactory
) : SdkConfigApi {

    /**
     * @return The unique ID kept in the system parameters.
     */
    override fun getUniqueId(): String {
        return systemStorage.getStoredId()
    }

    override fun getIntValue(key: String): Int {
        return systemStorage.getInt(key)
    }

    override fun setIntValue(key: String, value: Int) {
        systemStorage.putInt(key, value)
    }

    /**
     * Checking configuration parameters received from the server.
     * @param params JSONObject with parameters.
     * @return True if the validation was successful.
     */
    override fun validateParams(params: JSONObject): Boolean {
        return mappersModule.errorFactory.hasAdsBlock(params)
    }

    /**
     * Stores the given date in the cache.
     * @param calendar The date to keep.
     */
    override fun setInstallDate(calendar: Calendar) {
        cache.setLastUpdate(calendar)
    }

    override fun sendRequest(request: Request, lambda: (result: ApiResult<JSONObject?>) -> Unit) {
        networkManager.enqueueRequest(request, lambda)
    }

    /**
     * Set the regulatory framework data to the system parameters.
     * @param isApply Set to true if CCPA applies.
     * @param isOptOut Set to true if the user has given CCPA consent.
     */
    override fun setCcpaFlags(isApply: Boolean, isOptOut: Boolean) {
        systemStorage.putBoolean("isCCPAisApply", isApply)
        systemStorage.putBoolean("isCCPAisOptOut", isOptOut)
        FadsLogger.log(LogMessages.CCPA_FLAGS_IS_GRANTED.text, isApply, isOptOut)
    }

    /**
     * Set the regulatory framework data to the system parameters.
     * @param isApply Set to true if GDPR applies.
     * @param isConsented Set to true if the user has given GDPR consent.
     */
    override fun setGdprFlags(isApply: Boolean, isConsented: Boolean) {
        systemStorage.putBoolean("fAdsKitSetGDPRisApply", isApply)
        systemStorage.putBoolean("fAdsKitSetGDPRisConsented", isConsented)
        // Besides the booleans, the GDPR applies flag is stored under the IAB consent key as the
        // string "1" or "0", not as a boolean.
        systemStorage.storeValue("IABConsent_SubjectToGDPR", if (isApply) "1" else "0")
        FadsLogger.log(LogMessages.GDPR_FLAGS_IS_GRANTED.text, isApply, isConsented)
    }

    /**
     * Reads a boolean flag from the system settings.
     * @param key Any key as a string.
     * @see systemStorage
     * @return The flag stored under the passed key.
     */
    override fun hasSystemKey(key: String): Boolean {
        // Reads the stored boolean value, not key presence. An existing key holding false returns
        // false.
        return systemStorage.getBoolean(key)
    }

    /**
     * Passes the log status.
     * @see systemStorage
     * @return
     * true if logs are enabled,
     * false if logs are disabled.
     */
    override fun isLogEnabled(): Boolean {
        // Elvis binds tighter than ||, so this is true if either the cached settings or the stored
        // "isLogEnabled" flag is true. Null settings count as false.
        return getSettings()?.logEnable?.get() ?: false || systemStorage.getBoolean("isLogEnabled")
    }

    /**
     * Returns the interstitial state.
     * @see cache
     * @return A set of data intended for an interstitial ad.
     */
    override fun getInterstitialModel(): InterstitialModel? {
        return cache.interstitial
    }

    /**
     * Returns the rewarded state.
     * @see cache
     */
    override fun getRewardedModel(): RewardedModel? {
        return cache.rewarded
    }

    /**
     * Set the URL for the config.
     * @param url Physical address config.
     */
    override fun setConfigUrl(url: String?) {
        cache.config.setFadsUrlConfig(url.orEmpty())
    }

    /**
     * Verification of initial parameters for the presence of
     * the ability to reuse config.
     * @param config A JSON-object that contains a value
     * that allows you to reuse the config.
     * @see getSettings
     * @see mappersModule
     * @return If true then you can reuse config.
     */
    override fun canReuseConfig(config: JSONObject): Boolean {
        // Falls back to false when no settings are cached. Either key in the config overrides that
        // default.
        var isCanReuse = getSettings()?.canReuseConfig?.get() ?: false
        if (mappersModule.errorFactory.hasKey(config, ConfigKeys.canReuse)) {
            (mappersModule.errorFactory.getIntOrNull(
                config, ConfigKeys.canReuse
            ))?.run {
                // Only a value that truncates to 1 counts as true. For example, 1.9 gives true,
                // while 2 or 0 give false. A key that holds no number leaves the previous result.
                isCanReuse = (toInt() == 1)
            }
        }
        // The short key is checked last, so it wins when both keys are present. For example,
        // can_reuse=1 with cr=0 gives false.
        if (mappersModule.errorFactory.hasKey(config, ConfigKeys.canReuseShort)) {
            (mappersModule.errorFactory.getIntOrNull(
                config, ConfigKeys.canReuseShort
            ))?.run {
                isCanReuse = (toInt() == 1)
            }
        }
        return isCanReuse
    }

    /**
     * Returns basic settings state.
     * @see cache
     * @return Object with default settings.
     */
    override fun getSettings(): FadsSettings? {
        return cache.settings
    }

    /**
     * Enabling and disabling logs.
     * @param enable Set to true if you want to enable the logs.
     */
    override fun setLogEnabled(enable: Boolean) {
        systemStorage.putBoolean("isLogEnabled", enable)
        FadsLogger.log(LogMessages.LOGS_ENABLED.text, enable)
    }

    /**
     * Caches the config parameters.
     * @param params JSONObject with initial parameters
     */
    override fun cacheParams(params: JSONObject) {
        cache.configJson = params
    }

    /**
     * Stores the unique ID in the system parameters.
     * @param randomUUID The generated unique ID.
     */
    override fun setUniqueId(randomUUID: String) {
        systemStorage.remove(randomUUID)
    }

    /**
     * Resets the cached state.
     */
    override fun clearCache() {
        cache.reset()
    }

    /**
     * Verification for the presence in the system settings of the desired key.
     * @param key SystemStorage key.
     * @return
     * true if the key is in the system settings,
     * false if the key was not found.
     */
    override fun isSystemFlag(key: String): Boolean {
        return systemStorage.contains(key)
    }

    /**
     * Creation of query parameters.
     * @param uniqueID The unique ID sent with the config request.
     * @see networkManager
     * @see systemStorage
     * @return ready-made query
     */
    override fun createRequest(uniqueID: String): Request? {
        // With an empty config URL an empty request is built instead. Setting the URL first
        // decides which request is made.
        return if (cache.config.fadsUrlConfig.isNotEmpty()) networkManager.createConfigRequest(
            cache.config.fadsUrlConfig,
            uniqueID,
            cache.userId,
            systemStorage.getStoredString(),
            systemStorage.getBoolean("isSetPad")
        ) else networkManager.createEmptyRequest()
    }

    /**
     * Set the URL for retrieving user statistics.
     * @param url Physical address from which the stats request will be made.
     */
    override fun setStatisticsUrl(url: String?) {
        cache.config.setFadsUrlStatistics(url)
    }

    /**
     * Returns the state of the banner.
     * @see cache
     * @return The set of data required to display the banner
     */
    override fun getBannerModel(): BannerModel? {
        return cache.banner
    }

    /**
     * @return The cached date in ms, or 0 if none is cached.
     */
    override fun getLastUpdateMillis(): Long {
        // 0 here means no date is cached, not the epoch date.
        return cache.getLastUpdate()?.timeInMillis ?: 0L
    }

    /**
     * Retrieve data from system parameters as JSON.
     * @return JSONObject with system parameters.
     */
    override fun getSystemParams(): JSONObject? {
        return systemStorage.toJson()
    }

    /**
     * @return The cached config JSON.
     */
    override val timeoutConfig: JSONObject?
        get() = cache.configJson

    /**
     * Stores the tablet flag in the cache and the system settings.
     * @param isSet True if the device is a tablet.
     */
    override fun setPadFlag(isSet: Boolean) {
        // The tablet flag is written to both the cache and the system storage, and the two must
        // agree.
        cache.clearFlag = isSet
        systemStorage.putBoolean("isSetPad", isSet)
    }

    /**
     * The main method of the class that parses
     * the bulk of the settings parameters.
     */
    override fun initialize(
        params: JSONObject,
        settings: FadsSettings?,
        modelBanner: BannerModel?,
        modelInterstitial: InterstitialModel?,
        modelRewarded: RewardedModel?,
        callback: (result: ApiResult<Boolean>) -> Unit
    ) {
        // The catch also covers exceptions thrown from inside callback invocations made in this
        // block.
        try {
            // Null models reset their cached state even when the parameters below turn out to be
            // empty.
            if (modelBanner == null) {
                cache.resetBanner()
            }
            if (modelInterstitial == null) {
                cache.resetInterstitial()
            }
            if (modelRewarded == null) {
                cache.resetRewarded()
            }
            // An empty JSONObject is rejected before parsing; the callback gets the config error
            // message.
            if (params.length() == 0) {
                callback.invoke(ApiResult.ErrorMessageResult(LogMessages.INIT_CONFIG_ERROR.text))
                return
            }
            val settingsModel = mappersModule.errorFactory.parseAdsSettings(params, settings)
                ?: return callback.invoke(ApiResult.ErrorMessageResult(LogMessages.INIT_CONFIG_ERROR.text))

            // The callback may be invoked by each init call and then again with Success(true), so
            // it can receive more than one result.
            mappersModule.requestFactory.parseBannerConfig(settingsModel, cache.banner) { result ->
                callback.invoke(result)
            }
            mappersModule.cacheFactory.parseInterstitialConfig(settingsModel, cache.interstitial) { result ->
                callback.invoke(result)
            }
            mappersModule.parserFactory.parseRewarded(settingsModel, cache.rewarded) { result ->
                callback.invoke(result)
            }
            // Success is reported after the three init calls have been started, whatever they
            // returned.
            callback.invoke(ApiResult.Success(true))
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.INIT_CONFIG_ERROR.text.plus("\n").plus(e.message))
            callback.invoke(ApiResult.ErrorMessageResult(LogMessages.INIT_CONFIG_ERROR.text))
        }
    }

    /**
     * Storage system parameters
     * @return false if storage did not succeed
     */
    override fun storeParams(params: JSONObject): Boolean {
        return systemStorage.putJson(params)
    }
}
