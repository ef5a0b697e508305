/*
 * Coordinates loading of the SDK's remote configuration and exposes consent and setting setters
 * that delegate to SdkConfigApi. onConsent is the entry point: after a GDPR consent check it marks
 * a request as in progress. It then posts work to the serial executor, which tries a stored
 * config, checks the retry window and, when allowed, downloads, validates and applies a fresh
 * config. The requestInProgress flag is shared across those steps and is cleared on each download
 * outcome or when the retry window refuses the request. Results reach the caller through the
 * isConfigUpdated callback, which is not invoked on every path.
 */
package com.almedex.fadskit.config

import com.almedex.fadskit.network.api.ApiResult
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

internal class ConfigManager(
    private val fadsKitConfigRepository: SdkConfigApi,
    private val taskExecutor: AdScheduler,
    private val dateTimeManager: DateUtils
) : ConsentApi {
    /**
     * Set in onConsent before the background work is posted, and cleared by handleDownloadError,
     * handleDownloadResult or a refused retry window; while it is true, further onConsent calls
     * return at once.
     */
    private val requestInProgress: AtomicBoolean = AtomicBoolean(false)

    /**
     * true while no cached config exists, otherwise whether a config request is running
     */
    override fun isWaitingForConfig(): Boolean =
        if (fadsKitConfigRepository.timeoutConfig == null) true else requestInProgress.get()

    @Synchronized
    override fun setPadFlag(enable: Boolean) = fadsKitConfigRepository.setPadFlag(padFlag = enable)

    @Synchronized
    override fun setCcpa(consent: Boolean, showPane: Boolean) =
        fadsKitConfigRepository.setCcpaFlags(consent, showPane)

    @Synchronized
    override fun setConsent(consent: Boolean, showPane: Boolean) =
        fadsKitConfigRepository.setGdprFlags(consent, showPane)

    override fun setStatsUrl(url: String?) = fadsKitConfigRepository.setStatisticsUrl(url)

    override fun setConfigUrl(url: String?) = fadsKitConfigRepository.setConfigUrl(url)

    @Synchronized
    override fun setDebug(isDebug: Boolean) = fadsKitConfigRepository.setLogEnabled(isDebug)

    /**
     * Only ids stored as -1 are set to 0, and ids that already hold a value are left as they are:
     * banner -1 and inter 3 become banner 0 and inter 3. The log then reads all three current
     * values back.
     */
    override fun resetConsent() {
        val bannerConsentReset =
            fadsKitConfigRepository.getIntValue("banner_user_request_id")
        val interConsentReset =
            fadsKitConfigRepository.getIntValue("inter_user_request_id")
        val rewardConsentReset =
            fadsKitConfigRepository.getIntValue("rewarded_user_request_id")

        //initialize unset request ids with 0
        if (bannerConsentReset == -1)
            fadsKitConfigRepository.setIntValue(
                "banner_user_request_id",
                0
            )
        if (interConsentReset == -1) fadsKitConfigRepository.setIntValue(
            "inter_user_request_id",
            0
        )
        if (rewardConsentReset == -1) fadsKitConfigRepository.setIntValue(
            "rewarded_user_request_id",
            0
        )

        FadsLogger.log(
            LogMessages.INCREMENT_USER_REQUEST_ID.text,
            fadsKitConfigRepository.getIntValue("banner_user_request_id"),
            fadsKitConfigRepository.getIntValue("inter_user_request_id"),
            fadsKitConfigRepository.getIntValue("rewarded_user_request_id")
        )
    }

    /**
     * Reads the stored last-update timestamp in milliseconds; isRequestAllowed treats 0 as never
     * set.
     */
    @get:Synchronized
    private val retryDelay: Long
        get() = fadsKitConfigRepository.getLastUpdateMillis()

    /**
     * A zero timestamp allows the request at once; otherwise the timestamp becomes a Calendar
     * passed to isAfter, so a download runs only once that moment is judged to have passed.
     */
    @Synchronized
    private fun isRequestAllowed(): Boolean =
        if (retryDelay == 0L) true else isAfter(dateTimeManager.calendarFromMillis(retryDelay))

    /**
     * overflow of one request every 30 minutes
     */
    @Synchronized
    private fun updateConfigExpiry() {
        val settings = fadsKitConfigRepository.getSettings()
        // Falls back to 1,800 seconds when there are no settings or no delayNextRequest value; a
        // delay of 600, for example, makes addSeconds add 600 seconds instead of 1,800.
        val calendar = dateTimeManager.addSeconds(settings?.delayNextRequest?.get() ?: 1_800L)
        fadsKitConfigRepository.setInstallDate(calendar)
        FadsLogger.log(
            LogMessages.CONFIG_EXPIRED_DATE.text,
            calendar
        )
    }

    @Synchronized
    override fun isAfter(expiredConfigDate: Calendar): Boolean {
        FadsLogger.log(
            LogMessages.EXPIRED_CONFIG_DATE.text,
            expiredConfigDate.time, dateTimeManager.getCalendar().time
        )
        // Joins the two DateUtils comparisons with the eager infix or, so both run; the result is
        // true if either reports the expiry date lying before the current calendar.
        return dateTimeManager.isBefore(
            expiredConfigDate,
            dateTimeManager.getCalendar()
        ) or dateTimeManager.isAfter(
            dateTimeManager.getCalendar(),
            expiredConfigDate
        )
    }

    override fun isConsented(): Boolean {
        FadsLogger.log(
            LogMessages.CONSENT_GDPR_IS_APPLY.text,
            fadsKitConfigRepository.hasSystemKey("fAdsKitSetGDPRisApply")
        )
        FadsLogger.log(
            LogMessages.CONSENT_GDPR_IS_CONSENTED.text,
            fadsKitConfigRepository.hasSystemKey("fAdsKitSetGDPRisConsented")
        )
        FadsLogger.log(
            LogMessages.CONSENT_CCPA_IS_APPLY.text,
            fadsKitConfigRepository.hasSystemKey("isCCPAisApply")
        )
        FadsLogger.log(
            LogMessages.CONSENT_CCPA_IS_OPT_OUT.text,
            fadsKitConfigRepository.hasSystemKey("isCCPAisOptOut")
        )
        // Only the two GDPR flags decide the result; the CCPA keys above are logged but not used.
        val gdprIsApply = fadsKitConfigRepository.isSystemFlag("fAdsKitSetGDPRisApply")
        val gdprIsConsented = fadsKitConfigRepository.isSystemFlag("fAdsKitSetGDPRisConsented")
        return gdprIsApply || gdprIsConsented
    }

    /**
     * @param isConfigUpdated indicates of config is updated
     */
    @Synchronized
    override fun onConsent(isConfigUpdated: (Boolean) -> Unit) {
        // Returns without calling isConfigUpdated when consent is missing or a request is already
        // running.
        if (!isConsented()) {
            FadsLogger.log(LogMessages.CONSENT_PROVIDED_ERROR_MODULE.text, false)
            return
        }
        // The check and the set both happen inside this synchronized method, so two onConsent
        // calls on the same instance cannot both pass.
        if (requestInProgress.get()) return
        requestInProgress.set(true)
        taskExecutor.postSerial {
            // The storage outcome passed to this lambda is ignored; whether or not a stored config
            // was reused, the retry window alone decides between downloading and reporting false.
            loadConfigFromStorage { _ ->
                if (isRequestAllowed())
                    fetchConfig(isConfigUpdated)
                else {
                    requestInProgress.set(false)
                    isConfigUpdated(false)
                }
            }
        }
    }

    /**
     * @param isConfigUpdated indicates if config is updated
     */
    @Synchronized
    private fun loadConfigFromStorage(
        isConfigUpdated: (Boolean) -> Unit
    ) {
        // A non-null timeoutConfig means a config is already cached, so nothing is read from
        // storage.
        when (fadsKitConfigRepository.timeoutConfig) {
            null -> {
                FadsLogger.log(LogMessages.CONFIG_IS_NEED_UPDATE.text, true)
                val configFromStorage: JSONObject? = fadsKitConfigRepository.getSystemParams()
                when (configFromStorage) {
                    null -> {
                        isConfigUpdated(false)
                    }
                    else -> {
                        // A reusable stored JSON goes through the same validation and apply path
                        // as a download; a non-reusable one leads the caller to be told true.
                        when (fadsKitConfigRepository.canReuseConfig(configFromStorage)) {
                            true -> {
                                FadsLogger.log(
                                    LogMessages.INITIALIZED_CONFIG_FROM_STORAGE.text,
                                    configFromStorage
                                )
                                validateAndApplyConfig(configFromStorage, isConfigUpdated)
                            }
                            false -> {
                                FadsLogger.log(LogMessages.CAN_REUSE_CONFIG_FROM_STORAGE.text, false)
                                isConfigUpdated(true)
                            }
                        }
                    }
                }
            }
            else -> {
                FadsLogger.log(LogMessages.CONFIG_EXISTS_IN_CACHE.text, fadsKitConfigRepository.timeoutConfig)
                isConfigUpdated(false)
            }
        }

    }

    @Synchronized
    private fun fetchConfig(isConfigUpdated: (Boolean) -> Unit) {
        // A null request is handled as a download error without a payload.
        when (val request = fadsKitConfigRepository.createRequest(fadsKitConfigRepository.getUniqueId())) {
            null -> {
                handleDownloadError(null, isConfigUpdated)
            }
            else -> {
                fadsKitConfigRepository.sendRequest(request) { result ->
                    if (result is ApiResult.Success) {
                        handleDownloadResult(result.data!!, isConfigUpdated)
                    } else if (result is ApiResult.Failure<*>) {
                        handleDownloadError(result, isConfigUpdated)
                    }
                }
            }
        }
    }

    /**
     * validate downloaded config and set params to memory and disk if valid
     */
    @Synchronized
    private fun validateAndApplyConfig(response: JSONObject, isConfigUpdated: (Boolean) -> Unit) {
        // Shared by the stored-config path and the download path, so both are checked against the
        // current settings and ad models in the same way.
        fadsKitConfigRepository.initialize(
            response,
            fadsKitConfigRepository.getSettings(),
            fadsKitConfigRepository.getBannerModel(),
            fadsKitConfigRepository.getInterstitialModel(),
            fadsKitConfigRepository.getRewardedModel()
        ) { callback ->
            if (callback is ApiResult.Success) {
                applyConfig(isConfigUpdated, response)
            } else if (callback is ApiResult.Failure<*>) {
                handleConfigParseError(isConfigUpdated, response)
            } else if (callback is ApiResult.ErrorMessageResult) {
                handleConfigParseError(isConfigUpdated, response)
            }
        }
    }

    private fun handleDownloadError(
        result: ApiResult.Failure<*>?,
        isConfigUpdated: (Boolean) -> Unit
    ) {
        requestInProgress.set(false)
        // isConfigUpdated(false) is called only when a cached config exists; with no cache, the
        // callback is not invoked at all.
        val ifExistsConfigUpdated = fadsKitConfigRepository.timeoutConfig != null
        if (ifExistsConfigUpdated) isConfigUpdated(false)
        // The error payload is pretty-printed only when logging is enabled and the failure carries
        // non-null data.
        if (fadsKitConfigRepository.isLogEnabled()) {
            FadsLogger.log(
                LogMessages.CONFIG_DOWNLOAD_WITH_ERROR.text,
                if (result?.data != null) JsonUtils.prettyPrintJsonOrArray(result.data.toString()) else null
            )
        }
    }

    private fun handleDownloadResult(
        response: JSONObject,
        isConfigUpdated: (Boolean) -> Unit
    ) {
        if (!fadsKitConfigRepository.validateParams(response)) {
            requestInProgress.set(false)
            FadsLogger.log(LogMessages.CONFIG_DOWNLOAD_WITH_ERROR.text, response)
            isConfigUpdated(false)
        } else {
            // The flag is cleared before validateAndApplyConfig, so the in-progress state does not
            // cover the apply step.
            requestInProgress.set(false)
            FadsLogger.log(LogMessages.CONFIG_DOWNLOAD_SUCCESSFUL.text, response)
            // updateConfigExpiry runs after this call returns, whatever the parse outcome, so the
            // expiry date is written for any download that passed validateParams.
            validateAndApplyConfig(response, isConfigUpdated)
            //make expired config date
            updateConfigExpiry()
        }
    }

    @Synchronized
    private fun applyConfig(
        isConfigUpdated: (Boolean) -> Unit,
        response: JSONObject
    ) {
        // Params are stored before they are cached, and the caller hears true only after both
        // calls return.
        fadsKitConfigRepository.storeParams(response)
        fadsKitConfigRepository.cacheParams(response)
        isConfigUpdated(true)
    }

    /**
     * @param isConfigUpdated indicates of config is updated
     * @param response is raw config
     */
    @Synchronized
    private fun handleConfigParseError(
        isConfigUpdated: (Boolean) -> Unit,
        response: JSONObject
    ) {
        FadsLogger.log(
            LogMessages.CONFIG_PARSED_WITH_ERROR.text,
            response
        )
        // The rejected JSON is neither stored nor cached here.
        isConfigUpdated(false)
    }
}
