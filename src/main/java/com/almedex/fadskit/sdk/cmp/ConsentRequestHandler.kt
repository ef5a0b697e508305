/*
 * Passes each consent request, with its ad unit id unchanged, to the starter reached through the
 * component's coordinator manager.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.sdk.cmp.activity.ConsentComponent

internal class ConsentRequestHandler(
    private val serviceLocator: ConsentComponent
) : ConsentRequester {
    override fun requestConsent(adUnitId: String?) {
        serviceLocator.coordinator.manager.startConsent(adUnitId)
    }
}
