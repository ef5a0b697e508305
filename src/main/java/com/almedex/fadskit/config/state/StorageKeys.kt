package com.almedex.fadskit.config.state

/**
 * Ключи для хранения данных в SystemStorage.
 */
object StorageKeys {
    /** Ключ для отслеживания баннерного запроса */
    const val bannerRequestIdKey = "banner_user_request_id"

    /** Ключ для отслеживания запроса interstitial */
    const val interRequestIdKey = "inter_user_request_id"

    /** Ключ для отслеживания запроса rewarded */
    const val rewardedRequestIdKey = "rewarded_user_request_id"

    /** Ключ для сохранения режима логирования */
    const val logEnabledKey = "isLogEnabled"

    /** Ключ для правила GDPR */
    const val gdprAppliedKey = "fAdsKitSetGDPRisApply"

    /** Ключ для параметра согласия GDPR */
    const val gdprConsentedKey = "fAdsKitSetGDPRisConsented"

    /** Ключ для правила CCPA */
    const val ccpaAppliedKey = "isCCPAisApply"

    /** Ключ для параметра отказа CCPA */
    const val ccpaOptOutKey = "isCCPAisOptOut"

    /**
     * Read as a boolean by the state manager. When true, that readiness check returns true no
     * matter what the cache flag holds.
     */
    const val isSetPadKey = "isSetPad"

    /**
     * The leading space separates this suffix from the key it is appended to.
     */
    const val DELTA_TIME_SUFFIX = " delta_time"
    private const val KEY_UUID = "key_uuid"
    private const val MASTER_KEY_ALIAS = "fadskit"
}
