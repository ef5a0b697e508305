/*
 * Collects device, app and advertising details for the SDK from Android framework APIs and the
 * Google Play services advertising client. The advertising id lives in a volatile field that
 * setAdvertisingId mirrors into AdsStateStore. Construction seeds both with the unknown value, and
 * fetchAdvertisingId replaces it when ad tracking is not limited. The connection type is delegated
 * to ConnectionManager, and the stored user id is checked through KeyValueStorage.
 */
package com.almedex.fadskit.device

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID

internal class DeviceInfoImpl(
    private val context: Context,
    private val resources: Resources,
    private val fadsKitCache: AdsStateStore,
    private val systemStorage: KeyValueStorage,
    private val connectionManager: ConnectionManager
) : DeviceInfo {
    /**
     * Read without a lock by getAdvertisingId; writes go through the synchronized
     * setAdvertisingId.
     */
    @Volatile
    private var advertisingId: String = DefaultValues.UNKNOWN_VALUE

    @Volatile
    private var appVersionName: String = DefaultValues.DEFAULT_VERSION

    init {
        // Overwrites whatever the store held with the unknown value at construction, before any
        // fetch has run.
        setAdvertisingId(advertisingId)
    }

    override fun getConnectionType(): String =
        connectionManager.getNetworkType()

    @Synchronized
    override fun fetchAdvertisingId(callback: () -> Unit): String {
        return try {
            // The client is reached by reflection, so a missing class surfaces as
            // ClassNotFoundException in the first catch; errors thrown inside getAdvertisingIdInfo
            // arrive wrapped in InvocationTargetException and land there too.
            val adIdInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val getAdvertisingIdInfo = adIdInfoClass.getMethod("getAdvertisingIdInfo", Context::class.java)
            // The receiver argument is ignored because getAdvertisingIdInfo is static.
            val adIdResult = getAdvertisingIdInfo.invoke(adIdInfoClass, context)
            val getId = adIdResult::class.java.getMethod("getId")
            val isLimitAdTrackingEnabled = adIdResult::class.java.getMethod("isLimitAdTrackingEnabled")
            val isLimited = isLimitAdTrackingEnabled.invoke(adIdResult) as Boolean
            // With limited ad tracking the stored id is left unchanged, so the value returned is
            // whatever the store already held.
            if (!isLimited) {
                val id = getId.invoke(adIdResult)
                setAdvertisingId(id?.toString() ?: DefaultValues.UNKNOWN_VALUE)
            }
            FadsLogger.e(
                LogMessages.ADVERTISING_ID_OK.text,
                fadsKitCache.advertisingId,
                AdvertisingIdClient.getIsAdIdFakeForDebugLogging(context)
            )
            // The callback is invoked on the success path and in both failure branches.
            callback()
            return fadsKitCache.advertisingId
        } catch (e: java.lang.Exception) {
            callback()
            FadsLogger.e(LogMessages.ADVERTISING_ID_ERROR.text, e.localizedMessage)
            DefaultValues.UNKNOWN_VALUE
        } catch (e: NoClassDefFoundError) {
            callback()
            FadsLogger.e(LogMessages.ADVERTISING_ID_ERROR.text, e.localizedMessage)
            DefaultValues.UNKNOWN_VALUE
        }
    }

    @Synchronized
    private fun setAdvertisingId(advertisingId: String) {
        this.advertisingId = advertisingId
        fadsKitCache.advertisingId = advertisingId
    }

    override fun getAdvertisingId(): String = advertisingId

    override fun getAppVersionName(): String {
        return try {
            // appVersionName is only read here, never assigned, so while it holds the default the
            // PackageManager lookup runs on every call; a null versionName falls back to the
            // default.
            if (appVersionName == DefaultValues.DEFAULT_VERSION) {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                FadsLogger.e(LogMessages.APP_CLIENT_VERSION.text, packageInfo.versionName)
                packageInfo.versionName ?: DefaultValues.DEFAULT_VERSION
            } else {
                appVersionName
            }
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.APP_CLIENT_VERSION.text, e.localizedMessage)
            DefaultValues.DEFAULT_VERSION
        }
    }

    override fun getDeviceModel(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    override fun getPackageName(): String {
        return context.packageName.also {
            FadsLogger.e(LogMessages.APPLICATION_PACKAGE_NAME.text, it)
        }
    }

    override fun isTablet(): Boolean {
        return resources.configuration.smallestScreenWidthDp >= 728
    }

    override fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    override fun initUserId() {
        // Only acts when no id is stored.
        val uuId = systemStorage.getStoredId()
        if (uuId.isEmpty()) {
            val newUUID = try {
                // randomUUID yields a version 4 UUID, and timestamp() throws
                // UnsupportedOperationException for any UUID that is not time-based, so the value
                // comes from the fallback: random UUID text plus the thread's hash code.
                UUID.randomUUID().timestamp().toString()
            } catch (e: Exception) {
                UUID.randomUUID().toString() + Thread.currentThread().hashCode()
            }
            FadsLogger.e(LogMessages.UUID_USER_ID.text, newUUID)
            systemStorage.remove(newUUID)
        }
    }

    override fun getAvailableStorageMb(): Long {
        return try {
            // Reads the data partition; e.g. 1,000,000 free blocks of 4096 bytes give
            // 4,096,000,000 bytes, which integer division by 1,048,576 turns into 3906 MB. A
            // result of -1 means StatFs failed.
            val stat = StatFs(Environment.getDataDirectory().path)
            (stat.availableBlocksLong * stat.blockSizeLong) / (1024L * 1024L)
        } catch (e: Exception) {
            FadsLogger.e(LogMessages.ERROR.text, e.localizedMessage)
            -1L
        }
    }
}
