package com.almedex.fadskit.injection

import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.device.DeviceInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the device ids once off the main thread. Callbacks run on the main thread once that is
 * done, whether added before or after.
 */
internal class DeviceIdsConsent(
    private val deviceManager: DeviceInfo,
    private val taskExecutor: AdScheduler
) {
    private val requested = AtomicBoolean(false)
    private val callbacks = ArrayList<() -> Unit>()
    private var ready = false

    fun requestConsent() {
        if (!requested.compareAndSet(false, true)) return
        taskExecutor.postSerial {
            try {
                runCatching { deviceManager.initUserId() }
                deviceManager.fetchAdvertisingId(::onReady)
            } finally {
                // Also when the fetch throws, so no callback is left pending.
                onReady()
            }
        }
    }

    fun addCallback(callback: () -> Unit) {
        val runNow = synchronized(callbacks) {
            if (!ready) callbacks.add(callback)
            ready
        }
        if (runNow) taskExecutor.postMain(callback)
    }

    private fun onReady() {
        val pending = synchronized(callbacks) {
            ready = true
            callbacks.toList().also { callbacks.clear() }
        }
        pending.forEach { taskExecutor.postMain(it) }
    }
}
