/*
 * A process-wide holder that lazily builds one AdapterManager, one AdScheduler and one
 * DefaultAdapterInitializer, then hands out the same instances until reset. getExecutor always
 * goes through getTaskExecutor first, so the scheduler exists before the initializer is
 * constructed with it. reset drops all three, so the next call rebuilds them.
 */
package com.almedex.fadskit.task

import android.app.Activity
import com.almedex.fadskit.adapters.AdapterManager
import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.ads.DefaultAdapterInitializer
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.ThreadedTaskExecutor
import com.almedex.fadskit.sdk.logs.FadsLogger
import java.lang.ref.WeakReference

internal object TaskExecutorProvider {

    private var taskQueue: AdapterManager? = null
    private var taskExecutor: AdScheduler? = null
    private var cachedExecutor: AdapterInitializer? = null

    fun getExecutor(activity: WeakReference<Activity>): AdapterInitializer {
        taskExecutor = getTaskExecutor(activity)
        if (this.taskQueue == null) {
            this.taskQueue = AdapterManager()
        }
        // The initializer is built once and keeps the manager and scheduler it was given, even if
        // getExecutor is later called with another activity.
        if (this.cachedExecutor == null) {
            this.cachedExecutor = DefaultAdapterInitializer(
                adaptersManager = taskQueue!!,
                taskExecutor = taskExecutor!!
            )
        }
        return cachedExecutor!!
    }

    fun getTaskExecutor(activity: WeakReference<Activity>): AdScheduler {
        return try {
            // Once a scheduler exists, later activity references are ignored; only the first one
            // passed after a reset is kept.
            if (taskExecutor == null) {
                taskExecutor = ThreadedTaskExecutor(activity = activity)
                FadsLogger.e(message = "initializeTaskExecutor ok ")
            }
            taskExecutor!!
        } catch (e: Exception) {
            FadsLogger.e(message = "initializeTaskExecutor error: ${e.localizedMessage}")
            taskExecutor!!
        }
    }

    fun reset() {
        taskExecutor = null
        taskQueue = null
        cachedExecutor = null
    }
}
