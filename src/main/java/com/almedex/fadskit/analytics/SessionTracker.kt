/*
 * Tracks session gaps: startSession stores the current time, and checkSessionTimeout sends an
 * ad_session event to the component listener once toSeconds of the elapsed time reaches ten.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.config.state.AdsStateContract
import java.util.concurrent.atomic.AtomicLong

internal class SessionTracker(
    private val dateTimeManager: DateUtils,
    private val repository: AdsStateContract
) {
    /**
     * Zero means no session has started, so checks send nothing before startSession.
     */
    private val lastSessionTime = AtomicLong(0L)

    fun checkSessionTimeout() {
        val currentTime = dateTimeManager.now()
        // The comparison is at least ten, so a gap of exactly ten seconds already sends the event.
        if (lastSessionTime.get() != 0L && dateTimeManager.toSeconds(currentTime - lastSessionTime.get()) >= 10L) {
            sendSessionStartEvent()
        }
    }

    fun sendSessionStartEvent() {
        val values = HashMap<String, String>().apply {
            put("udgid", repository.getBannerUnitId())
        }
        FadsKitComponent.getComponent()?.listener?.FAdsEvent(
            "ad_session",
            values,
            DEFAULT_EVENT_COUNT
        )
    }

    fun startSession() {
        lastSessionTime.set(dateTimeManager.now())
    }
}
