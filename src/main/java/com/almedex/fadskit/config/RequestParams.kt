/*
 * Builds the device and app parameters sent in requests as a JSONObject, either bare through
 * createParams or nested under "id" through buildParams.
 */
package com.almedex.fadskit.config

import android.os.Build
import com.almedex.fadskit.device.DeviceInfo
import org.json.JSONObject

class RequestParams {

    companion object RequestParamsBuilder {

        /**
         * Each call returns a new object holding the params under "id".
         */
        @Synchronized
        fun buildParams(
            uniqueID: String,
            deviceManagerImpl: DeviceInfo,
            wfId: String? = null,
            appVersion: String,
            isTablet: Boolean
        ): JSONObject {
            return JSONObject().put("id", createParams(uniqueID, deviceManagerImpl, wfId, appVersion, isTablet))
        }

        /**
         * Both methods lock the companion object, and buildParams calls this one while holding
         * that lock. The lock is reentrant, so the call does not block.
         */
        @Synchronized
        fun createParams(
            uniqueID: String,
            deviceManagerImpl: DeviceInfo,
            wfId: String? = null,
            appVersion: String,
            isTablet: Boolean
        ): JSONObject {
            // Any? holds the mix of Int, String and device getter results, and idfv and udgid both
            // carry uniqueID.
            val params = mutableMapOf<String, Any?>(
                "adtracking" to 1,
                "app_ver" to appVersion,
                "device_model" to deviceManagerImpl.getDeviceModel(),
                "device_type" to if (isTablet) "tablet" else "phone",
                "os_name" to getOsName(),
                "os_version" to deviceManagerImpl.getOsVersion(),
                "api_version" to "1.0.0",
                "idfa" to deviceManagerImpl.getAdvertisingId(),
                "idfv" to uniqueID,
                "udgid" to uniqueID,
                "package_name" to deviceManagerImpl.getPackageName(),
                "sdk_version" to "1.7.6.2"
            )
            // wf_id is left out when wfId is null, empty or whitespace, for example "  ".
            if (!wfId.isNullOrBlank()) {
                params.put("wf_id", wfId)
            }
            // The JSONObject is built from a read-only copy of the map.
            return JSONObject(params.toMap())
        }

        private fun getOsName() =
            if ("Amazon".equals(
                    Build.MANUFACTURER,
                    ignoreCase = true
                )
            ) "android"
            else "android"

    }

}
