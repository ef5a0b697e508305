/*
 * Timber debug tree that prefixes debug messages with KEY_TAG. On the two manufacturers it checks,
 * it lowers verbose, debug and info priorities to VERBOSE before the standard tree writes them,
 * while warnings and errors pass through unchanged.
 */
package com.almedex.fadskit.sdk.logs

import android.os.Build
import android.util.Log
import com.almedex.fadskit.banner.util.JsonUtils
import timber.log.Timber as TreeLogger

internal class FadsDebugTree : TreeLogger.DebugTree() {

    override fun d(message: String?, vararg args: Any?) {
        // KEY_TAG already ends in a space, so "hello" is written as "[FadsKit]  hello" with two
        // spaces.
        super.d(KEY_TAG + " " + message, *args)
    }

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        JsonUtils.runSafely {
            // on these manufacturers verbose, debug and info messages are logged as verbose
            val p = if ((Build.MANUFACTURER == "HUAWEI" || Build.MANUFACTURER == "samsung")
                    && (priority == Log.VERBOSE
                        || priority == Log.DEBUG
                        || priority == Log.INFO)
            ) {
                Log.VERBOSE
            } else {
                priority
            }
            super.log(p, tag, message, throwable)
        }
    }
}
