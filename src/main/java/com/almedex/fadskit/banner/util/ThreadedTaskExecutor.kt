/*
 * Runs scheduled ad tasks for the AdScheduler calls: postSerial hands work to a pool of two
 * threads, and every other post method queues on one of four Handlers that all share the
 * activity's main looper, so those tasks run on the UI thread. Each handler serves its own group
 * of post methods, so each cancel method (pause, clear, cancelAll, postOnce) drops only that
 * group's pending work. resume empties all four handlers and shuts the pool down for good. Any
 * exception from posting or cancelling is caught and logged through FadsLogger instead of reaching
 * the caller.
 */
package com.almedex.fadskit.banner.util

import android.app.Activity
import android.os.Handler
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

internal class ThreadedTaskExecutor(activity: WeakReference<Activity>?) : AdScheduler {

    /**
     * Up to two postSerial tasks can run at the same time, so they may finish in a different order
     * than they were posted.
     */
    private val executor = Executors.newFixedThreadPool(2, FadsKitThreadFactory())

    /**
     * Handler groups: first serves postIdleOnce, postSerialDelayed and postOnce; second serves
     * postMain and pause; third serves postIdle, postBackgroundDelayed and cancelAll; fourth
     * serves postMainDelayed, postBackground and clear.
     */
    private var firstHandler: Handler? = null
    private var secondHandler: Handler? = null
    private var thirdHandler: Handler? = null
    private var fourthHandler: Handler? = null

    init {
        // If the reference is null or already cleared, all four handlers stay null and every
        // handler-based call quietly does nothing.
        activity?.get()?.run {
            firstHandler = Handler(this.mainLooper)
            secondHandler = Handler(this.mainLooper)
            thirdHandler = Handler(this.mainLooper)
            fourthHandler = Handler(this.mainLooper)
        }
    }

    @Synchronized
    override fun postSerial(task: () -> Unit) {
        try {
            // Once resume has shut the pool down, execute throws RejectedExecutionException, which
            // is caught below and only logged.
            executor.execute(task)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postIdle(function: () -> Unit) {
        try {
            thirdHandler?.post(function)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postIdleOnce(function: () -> Unit) {
        try {
            firstHandler?.post(function)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postMain(function: () -> Unit) {
        try {
            secondHandler?.post(function)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postMainDelayed(function: () -> Unit, delayMillis: Long) {
        try {
            fourthHandler?.postDelayed(function, delayMillis)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    override fun postBackgroundDelayed(function: () -> Unit, delayMillis: Long) {
        try {
            thirdHandler?.postDelayed(function, delayMillis)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postBackground(function: () -> Unit) {
        try {
            fourthHandler?.post(function)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postSerialDelayed(function: () -> Unit, delayMillis: Long) {
        try {
            // The lambda doubles as the token, which lets postOnce remove it; at uptime 10_000
            // with delay 500 it runs at 10_500, and uptime does not advance during deep sleep.
            firstHandler?.postAtTime(function, function, android.os.SystemClock.uptimeMillis() + delayMillis)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun postOnce(function: () -> Unit) {
        try {
            // postSerialDelayed queues under the lambda itself as token (each Runnable made from
            // it is a new object), so only that lambda instance is removed. Nothing is posted.
            firstHandler?.removeCallbacksAndMessages(function)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun pause() {
        try {
            // A null token removes every pending callback and message on this handler, which here
            // means all queued postMain tasks.
            secondHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun clear() {
        try {
            fourthHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun cancelAll() {
        try {
            thirdHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    override fun resume() {
        try {
            // shutdownNow interrupts running tasks and drops queued ones; a shut-down pool cannot
            // be restarted, while the handlers stay usable afterwards.
            executor.shutdownNow()

            firstHandler?.removeCallbacksAndMessages(null)
            secondHandler?.removeCallbacksAndMessages(null)
            thirdHandler?.removeCallbacksAndMessages(null)
            fourthHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }
}
