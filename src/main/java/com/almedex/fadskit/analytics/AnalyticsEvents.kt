/*
 * Posts an ad event to the current activity's event sender once its task executor is idle. The
 * event is sent only when parameters could be built, and the inputs are logged otherwise.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages

internal object AnalyticsEvents {
    @JvmField val Companion = this
    @JvmField val companion = this
    @JvmField val instance = this

    @Synchronized
    fun sendEvent(event: String, typeAd: String, wfNumber: Int, network: String? = null) {
        // The activity is looked up again when the task runs, so the sender of that moment is
        // used. Nothing happens when no activity or executor is present.
        FadsKitComponent.activity?.taskExecutor?.postIdleOnce {
            FadsKitComponent.activity?.eventSender?.apply {
                val params = this.getDoParamsWithCount(typeAd, wfNumber, network)
                if (params.isNotEmpty()) {
                    this.sendDoEvent(event, params, 1)
                } else {
                    FadsLogger.log(
                        LogMessages.EMPTY_EVENT_PARAMS.text,
                        event,
                        typeAd,
                        wfNumber,
                        network
                    )
                }
            }
        }
    }
}
