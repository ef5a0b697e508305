/*
 * Holds lazily built config parsers that share one NetworkAdParamsMapper. The line-item parser
 * wraps that mapper, and the banner, interstitial and rewarded parsers each wrap the same single
 * line-item parser, while the settings parser uses the mapper directly; each object is created at
 * most once per ApiFactories.
 */
package com.almedex.fadskit.injection

import com.almedex.fadskit.config.parser.AdsSettingsParser
import com.almedex.fadskit.config.parser.BannerConfigParser
import com.almedex.fadskit.config.parser.InterstitialConfigParser
import com.almedex.fadskit.config.parser.LineItemNetworksParser
import com.almedex.fadskit.config.parser.NetworkAdParamsMapper
import com.almedex.fadskit.config.parser.RewardedParser

internal class ApiFactories {
    val simpleFactory by lazy {
        NetworkAdParamsMapper()
    }
    val responseFactory by lazy {
        LineItemNetworksParser(simpleFactory)
    }
    val requestFactory by lazy {
        BannerConfigParser(responseFactory)
    }
    val cacheFactory by lazy {
        InterstitialConfigParser(responseFactory)
    }
    val parserFactory by lazy {
        RewardedParser(responseFactory)
    }
    val errorFactory by lazy {
        AdsSettingsParser(simpleFactory)
    }
}
