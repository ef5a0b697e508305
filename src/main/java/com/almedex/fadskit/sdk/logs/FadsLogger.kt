/*
 * Static SDK logger. Every level method funnels into one synchronized log call, which writes
 * through Timber only while the shared AdsStateContract reports that logging is enabled. A
 * FadsDebugTree is planted only if no Timber tree exists yet, so a tree the host app has already
 * planted receives the messages instead.
 */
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

        /**
         * All five level helpers ignore their level and log at debug priority through log.
         */
        fun debug(message: String?, vararg args: Any?) = log(message, *args)

        fun i(message: String?, vararg args: Any?) = log(message, *args)

        fun e(message: String?, vararg args: Any?) = log(message, *args)

        fun error(message: String?, vararg args: Any?) = log(message, *args)

        fun logError(message: String?, vararg args: Any?) = log(message, *args)

        @Synchronized
        fun log(message: String?, vararg args: Any?) {
            try {
                // Messages are dropped while logger is null or its log switch is off.
                if (logger?.isLogEnabled() == true) {
                    if (TreeLogger.forest().isEmpty()) {
                        TreeLogger.plant(FadsDebugTree())
                    }
                    TreeLogger.d(message, *args)
                }
            } catch (ex: Exception) {
                // Any exception raised while logging goes to Logcat under KEY_TAG instead of
                // reaching the caller.
                Log.e(KEY_TAG, ex.toString())
            }
        }
    }
}
