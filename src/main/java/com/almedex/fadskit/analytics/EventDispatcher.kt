/*
 * Hands analytics events to the host listener as idle tasks on the component's executor, and logs
 * each one after delivery.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages

internal object EventDispatcher {
    fun dispatchEvent(event: String, values: HashMap<String, String>, count: Int) {
        val activity = FadsKitComponent.getComponent()
        // Nothing is posted when no component exists; the task looks the component up again, so if
        // it is gone by then no event is delivered.
        activity?.taskExecutor?.postIdleOnce {
            FadsKitComponent.getComponent()?.repository?.getListener()?.FAdsEvent(event, values, count)
            FadsLogger.log(LogMessages.FADS_EVENTS_MESSAGES.text, event, values, count)
        }
    }
}
