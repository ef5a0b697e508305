package com.almedex.fadskit.injection

import android.app.Activity
import com.almedex.fadskit.config.state.AdsStateStore
import com.almedex.fadskit.config.state.KeyValueStorage
import com.almedex.fadskit.device.ConnectionManager
import com.almedex.fadskit.device.DeviceInfo
import com.almedex.fadskit.device.DeviceInfoImpl
import com.almedex.fadskit.device.DisplayScaler

class ActivityServices(
    activity: Activity,
    fadsKitCache: AdsStateStore,
    systemStorage: KeyValueStorage,
    connectionManager: ConnectionManager
) {

    /**
     * Context comes from the application, but resources come from the activity, so they reflect
     * that activity's configuration.
     */
    val deviceManager: DeviceInfo by lazy {
        DeviceInfoImpl(
            activity.applicationContext,
            activity.resources, fadsKitCache, systemStorage, connectionManager
        )
    }

    /**
     * Holds the window manager of the activity captured at construction.
     */
    val windowManager by lazy {
        DisplayScaler(activity.windowManager)
    }

}
