package com.almedex.fadskit.injection

import com.almedex.fadskit.ads.state.AdRequestParams

/**
 * Passed straight to lazy. Each call returns a new default AdRequestParams.
 */
internal object DefaultConfigProvider : () -> AdRequestParams {
    override fun invoke(): AdRequestParams = AdRequestParams()
}
