package com.almedex.fadskit.injection

import com.almedex.fadskit.ads.state.AdRequestParams2

/**
 * Passed straight to lazy. Each call returns a new default AdRequestParams2.
 */
internal object DefaultConfigProvider : () -> AdRequestParams2 {
    override fun invoke(): AdRequestParams2 = AdRequestParams2()
}
