/*
 * Contract for querying device, app and advertising details; DeviceInfoImpl implements it with
 * Android APIs and a cached advertising id.
 */
package com.almedex.fadskit.device

interface DeviceInfo {

    fun getConnectionType(): String
    fun getAvailableStorageMb(): Long
    fun fetchAdvertisingId(callback: () -> Unit): String
    fun getAdvertisingId(): String
    fun getAppVersionName(): String
    fun getDeviceModel(): String
    fun getPackageName(): String
    fun isTablet(): Boolean
    fun getOsVersion(): String
    fun initUserId()
}
