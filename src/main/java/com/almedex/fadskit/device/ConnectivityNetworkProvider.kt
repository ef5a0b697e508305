/*
 * Labels the active connection for reporting as wifi, as a mobile generation derived from the
 * telephony subtype, or as disconnected when no network is active. The label is kept in a field
 * and returned by getNetworkType.
 */
package com.almedex.fadskit.device

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * Definition of network type from runtime.
 */
internal class ConnectivityNetworkProvider(
    private val connectivityManager: ConnectivityManager
) : ConnectionManager {

    private var networkType = "disconnected"

    /**
     * Null when the manager reports no active network.
     */
    private fun getActiveNetworkInfo(): NetworkInfo? = connectivityManager.activeNetworkInfo

    override fun getNetworkType(): String {
        val activeNetwork: NetworkInfo? = getActiveNetworkInfo()
        // -1 stays when there is no active network, so neither the Wi-Fi branch nor the mobile
        // branch matches.
        var type = -1
        var subType = -1
        if (activeNetwork == null) {
            networkType = "disconnected"
        } else {
            type = activeNetwork.type
            subType = activeNetwork.subtype
        }
        if (type == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi"
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes are grouped by generation, so HSPAP gives "3g" and LTE gives "4g"; unlisted
            // subtypes give "unknown_net".
            when (subType) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> networkType =
                    "gprs"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> networkType =
                    "3g"
                TelephonyManager.NETWORK_TYPE_LTE -> networkType = "4g"
                TelephonyManager.NETWORK_TYPE_NR -> networkType = "5g"
                else -> networkType = "unknown_net"
            }
        }
        return networkType
    }
}
