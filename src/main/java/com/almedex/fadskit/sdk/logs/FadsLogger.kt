package com.almedex.fadskit.sdk.logs

import android.util.Log
import com.almedex.fadskit.config.state.AdsStateContract
import java.util.concurrent.atomic.AtomicBoolean

internal class FadsLogger {

    companion object {

        val debugEnabled: AtomicBoolean = AtomicBoolean(false)
        var logger: AdsStateContract? = null

        /**
         * Synchronized so the empty-forest check and plant cannot run twice at once.
         */
        @Synchronized
        fun log(message: String?, vararg args: Any?) {
            try {
                // Messages are dropped while logger is null or its banner is not ready.
                if (logger?.isBannerReady == true) {
                    if (TreeLogger.forest().isEmpty()) {
                        TreeLogger.plant(FadsDebugTree())
                    }
                    TreeLogger.d(message, *args)
                }
            } catch (ex: Exception) {
                Log.e(KEY_TAG, ex.cause.toString())
            }
        }
    }
}
