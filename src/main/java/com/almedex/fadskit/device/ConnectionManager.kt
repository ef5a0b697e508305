/*
 * Supplies the network type string that DeviceInfoImpl reports as the connection type.
 */
package com.almedex.fadskit.device

interface ConnectionManager {
    fun getNetworkType(): String
}
