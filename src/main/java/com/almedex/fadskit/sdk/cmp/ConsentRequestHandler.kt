package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.sdk.cmp.activity.ConsentComponent

/**
 * Forwards each request to the coordinator held by the given ConsentComponent.
 */
class ConsentRequestHandler(
    private val serviceLocator: ConsentComponent
) : ConsentRequester {
    override fun requestConsent(adUnitId: String?) {
        serviceLocator.dependencies.coordinator.requestConsent(adUnitId)
    }
}
