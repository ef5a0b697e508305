package com.almedex.fadskit.sdk.logs

import android.util.Log
import com.almedex.fadskit.config.state.AdsStateContract
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber as TreeLogger

internal class FadsLogger {

    companion object {

        val debugEnabled: AtomicBoolean = AtomicBoolean(false)
        var logger: AdsStateContract? = null

        /** Java callers reach the companion as FadsLogger.INSTANCE or FadsLogger.companion. */
        @JvmField
        val INSTANCE = this

        @JvmField
        val companion = this

        fun log(message: String?, vararg args: Any?) = write(Log.DEBUG, message, *args)

        fun debug(message: String?, vararg args: Any?) = write(Log.DEBUG, message, *args)

        fun i(message: String?, vararg args: Any?) = write(Log.INFO, message, *args)

        fun e(message: String?, vararg args: Any?) = write(Log.ERROR, message, *args)

        fun error(message: String?, vararg args: Any?) = write(Log.ERROR, message, *args)

        fun logError(message: String?, vararg args: Any?) = write(Log.ERROR, message, *args)

        /**
         * Synchronized so the empty-forest check and plant cannot run twice at once.
         */
        @Synchronized
        private fun write(priority: Int, message: String?, vararg args: Any?) {
            try {
                // Messages are dropped while logger is null or its log switch is off.
                if (logger?.isBannerReady() == true) {
                    if (TreeLogger.forest().isEmpty()) {
                        TreeLogger.plant(FadsDebugTree())
                    }
                    when (priority) {
                        Log.DEBUG -> TreeLogger.d(message, *args)
                        Log.INFO -> TreeLogger.i(message, *args)
                        else -> TreeLogger.e(message, *args)
                    }
                }
            } catch (ex: Exception) {
                Log.e(KEY_TAG, ex.cause.toString())
            }
        }
    }
}
