/*
 * Builds per-activity device helpers on first access: a device-info object from the application
 * context, resources and shared stores, a display scaler over the activity's window manager, and a
 * DeviceIdsConsent that reads deviceManager, so touching consent also creates the device-info
 * object.
 */
package com.almedex.fadskit.injection

import android.app.Activity
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.ConnectionManager
import com.almedex.fadskit.device.DeviceInfo
import com.almedex.fadskit.device.DeviceInfoImpl
import com.almedex.fadskit.device.DisplayScaler

internal class ActivityServices(
    activity: Activity,
    fadsKitCache: AdsStateStore,
    systemStorage: KeyValueStorage,
    connectionManager: ConnectionManager,
    taskExecutor: AdScheduler
) {

    val deviceManager: DeviceInfo by lazy {
        // Takes applicationContext rather than the activity itself as the context argument.
        DeviceInfoImpl(
            activity.applicationContext,
            activity.resources, fadsKitCache, systemStorage, connectionManager
        )
    }

    val windowManager by lazy {
        DisplayScaler(activity.windowManager)
    }

    /**
     * Device ids (stored user id, advertising id) the start waits for.
     */
    val consent by lazy {
        DeviceIdsConsent(deviceManager, taskExecutor)
    }

}
