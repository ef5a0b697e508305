/*
 * Wires the consent objects for one Activity. A shown-cache and a SharedPreferences-backed store
 * form a ConsentRepository, and that repository plus an executor from TaskExecutorProvider feed a
 * ConsentCoordinator. Each piece is built lazily on first access, so the first read of coordinator
 * builds the whole chain in order.
 */
package com.almedex.fadskit.sdk.cmp.activity

import android.app.Activity
import com.almedex.fadskit.task.TaskExecutorProvider
import com.almedex.fadskit.sdk.cmp.ConsentStateProvider
import com.almedex.fadskit.sdk.cmp.g.ConsentRepository
import com.almedex.fadskit.sdk.cmp.g.ConsentShownCache
import com.almedex.fadskit.sdk.cmp.g.SharedPreferencesStorage
import java.lang.ref.WeakReference

internal class ConsentComponentImpl(
    activity: Activity
) : ConsentComponent {

    private val clientLazy = lazy {
        ConsentShownCache()
    }

    /**
     * Held weakly so this component does not keep the Activity alive; activity returns null once
     * it is collected.
     */
    private val activityRef = WeakReference(activity)

    private val client by clientLazy

    private val componentLazy = lazy {
        activity.applicationContext.let {
            ConsentRepository(
                client,
                SharedPreferencesStorage(it)
            )
        }
    }

    private val component: ConsentStateProvider by componentLazy

    private val coordinatorLazy = lazy {
        ConsentCoordinator(
            fadsInitializationSDKUseCase = TaskExecutorProvider.getExecutor(activityRef),
            repository = component,
        )
    }

    private val coordinatorInternal: ConsentCoordinator by coordinatorLazy

    /**
     * Requests the task executor for this Activity at construction, before any lazy piece exists;
     * the returned value is not kept.
     */
    init {
        TaskExecutorProvider.getTaskExecutor(activityRef)
    }

    override val activity: Activity?
        get() = activityRef.get()
    override val coordinator: ConsentCoordinator
        get() = coordinatorInternal


}
