/*
 * Holds the adapter initializer and consent state provider, and builds a ConsentInitializer from
 * them on the first read of manager; later reads return that same instance as a ConsentStarter.
 */
package com.almedex.fadskit.sdk.cmp.activity

import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.sdk.cmp.ConsentInitializer
import com.almedex.fadskit.sdk.cmp.ConsentStarter
import com.almedex.fadskit.sdk.cmp.ConsentStateProvider

internal class ConsentCoordinator(
    private val fadsInitializationSDKUseCase: AdapterInitializer,
    private val repository: ConsentStateProvider,
) {

    private val managerLazy =
        lazy { ConsentInitializer(fadsInitializationSDKUseCase, repository) }
    val manager: ConsentStarter by managerLazy
}
