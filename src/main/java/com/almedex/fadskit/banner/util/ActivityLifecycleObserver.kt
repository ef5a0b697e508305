/*
 * Turns Android activity lifecycle callbacks into optional lambdas: start, resume and pause hand
 * the activity to their lambda, while create and destroy move a shared atomic counter whose fall
 * to zero or below calls the no-argument lambda. The other four callbacks do nothing.
 */
package com.almedex.fadskit.banner.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

class ActivityLifecycleObserver(
    private val activityOnStart: (Activity) -> Unit = {},
    private val activityOnResume: (Activity) -> Unit = {},
    private val activityPaused: (Activity) -> Unit = {},
    private val activityPreDestroyed: () -> Unit = {}
) : Application.ActivityLifecycleCallbacks {

    // Starts at one, so the lambda first runs only when destroys exceed the creates seen by this
    // observer by one, and again on each later destroy.
    private val activeCount = AtomicInteger(1)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activeCount.incrementAndGet()
    }

    override fun onActivityDestroyed(activity: Activity) {
        val count = activeCount.decrementAndGet()
        if(count <= 0)
            activityPreDestroyed()
    }

    override fun onActivityPaused(activity: Activity) {
        activityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activityOnResume(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activityOnStart(activity)
    }

    override fun onActivityPostResumed(activity: Activity) {
    }

    override fun onActivityPreDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
