package com.almedex.fadskit.config.state

internal object StorageKeys2 {
    /**
     * The leading space separates this suffix from the key it is appended to.
     */
    const val DELTA_TIME_SUFFIX = " delta_time"
    private const val KEY_UUID = "key_uuid"
    private const val MASTER_KEY_ALIAS = "fadskit"
}
