/*
 * Maps a mediation network name to a NetworksDataNames built from that network's group of
 * FadsMediationNetworkFullNames text constants. The one companion function tests the input against
 * each network's NETWORK text, mostly by case-insensitive equality and for three networks also by
 * suffix. It builds the result from the matching group's CONFIG, NETWORK, BANNER, INTERSTITIAL and
 * REWARDED entries. An unrecognised name yields null, so callers must handle a missing mapping.
 */
package com.almedex.fadskit.sdk.ads

import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames.*
import com.almedex.fadskit.sdk.models.NetworksDataNames

/**
 * The private constructor blocks instantiation; the lookup is reached only through the companion
 * object.
 */
class BaseFadsNetworksConfigParser private constructor() {
    companion object {
        /**
         * Branches are tested from top to bottom and the first match wins, so a name that matches
         * an earlier equality test never reaches the suffix tests further down. Each call builds a
         * new NetworksDataNames.
         */
        fun getAdapterConfigClassNameByNetworkType(className: String): NetworksDataNames? {

            return when {
                // Because of ignoreCase, a name that differs from ADMOB_NETWORK.text only in
                // letter case still selects this branch.
                className.equals(ADMOB_NETWORK.text, ignoreCase = true) -> {
                    // Every branch keeps the same argument order: CONFIG, NETWORK, BANNER,
                    // INTERSTITIAL and REWARDED entries, each read through its text property.
                    NetworksDataNames(
                        ADMOB_CONFIG.text,
                        ADMOB_NETWORK.text,
                        ADMOB_BANNER.text,
                        ADMOB_INTERSTITIAL.text,
                        ADMOB_REWARDED.text
                    )
                }
                // This group has no REWARDED entry; the fifth argument, filled by a REWARDED
                // constant in most other branches, is an empty string here.
                className.equals(AMAZON_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        AMAZON_CONFIG.text,
                        AMAZON_NETWORK.text,
                        AMAZON_BANNER.text,
                        AMAZON_INTERSTITIAL.text,
                        ""
                    )
                }
                className.equals(ADCOLONY_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        ADCOLONY_CONFIG.text,
                        ADCOLONY_NETWORK.text,
                        ADCOLONY_BANNER.text,
                        ADCOLONY_INTERSTITIAL.text,
                        ADCOLONY_REWARDED.text
                    )
                }
                className.equals(APPLOVIN_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        APPLOVIN_CONFIG.text,
                        APPLOVIN_NETWORK.text,
                        APPLOVIN_BANNER.text,
                        APPLOVIN_INTERSTITIAL.text,
                        APPLOVIN_REWARDED.text
                    )
                }
                className.equals(BIDMACHINE_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        BIDMACHINE_CONFIG.text,
                        BIDMACHINE_NETWORK.text,
                        BIDMACHINE_BANNER.text,
                        BIDMACHINE_INTERSTITIAL.text,
                        BIDMACHINE_REWARDED.text
                    )
                }
                className.equals(MOPUB_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        MOPUB_CONFIG.text,
                        MOPUB_NETWORK.text,
                        MOPUB_BANNER.text,
                        MOPUB_INTERSTITIAL.text,
                        MOPUB_REWARDED.text
                    )
                }
                className.equals(FACEBOOK_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        FACEBOOK_CONFIG.text,
                        FACEBOOK_NETWORK.text,
                        FACEBOOK_BANNER.text,
                        FACEBOOK_INTERSTITIAL.text,
                        FACEBOOK_REWARDED.text
                    )
                }
                className.equals(FYBER_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        FYBER_CONFIG.text,
                        FYBER_NETWORK.text,
                        FYBER_BANNER.text,
                        FYBER_INTERSTITIAL.text,
                        FYBER_REWARDED.text
                    )
                }
                // The third position, where other branches put a BANNER entry, gets an empty
                // string here.
                className.equals(IRONSOURCE_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        IRONSOURCE_CONFIG.text,
                        IRONSOURCE_NETWORK.text,
                        "",
                        IRONSOURCE_INTERSTITIAL.text,
                        IRONSOURCE_REWARDED.text
                    )
                }
                className.equals(SMAATO_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        SMAATO_CONFIG.text,
                        SMAATO_NETWORK.text,
                        SMAATO_BANNER.text,
                        SMAATO_INTERSTITIAL.text,
                        SMAATO_REWARDED.text
                    )
                }
                className.equals(UNITY_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        UNITY_CONFIG.text,
                        UNITY_NETWORK.text,
                        UNITY_BANNER.text,
                        UNITY_INTERSTITIAL.text,
                        UNITY_REWARDED.text
                    )
                }
                className.equals(VERIZON_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        VERIZON_CONFIG.text,
                        VERIZON_NETWORK.text,
                        VERIZON_BANNER.text,
                        VERIZON_INTERSTITIAL.text,
                        VERIZON_REWARDED.text
                    )
                }
                // Besides an exact match, any name ending with VUNGLE_NETWORK.text selects this
                // branch, for example that text with a package-style prefix before it; the suffix
                // test also ignores case.
                className.equals(VUNGLE_NETWORK.text, ignoreCase = true)
                        || className.endsWith(VUNGLE_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        VUNGLE_CONFIG.text,
                        VUNGLE_NETWORK.text,
                        VUNGLE_BANNER.text,
                        VUNGLE_INTERSTITIAL.text,
                        VUNGLE_REWARDED.text
                    )
                }
                // The same suffix rule applies here, but it is checked only after the VUNGLE
                // branch has failed to match.
                className.equals(VAVEDA_NETWORK.text, ignoreCase = true)
                        || className.endsWith(VAVEDA_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        VAVEDA_CONFIG.text,
                        VAVEDA_NETWORK.text,
                        VAVEDA_BANNER.text,
                        VAVEDA_INTERSTITIAL.text,
                        VAVEDA_REWARDED.text
                    )
                }
                // Like the IRONSOURCE group, HYPER_MX passes an empty third argument instead of a
                // BANNER entry.
                className.equals(HYPER_MX_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        HYPER_MX_CONFIG.text,
                        HYPER_MX_NETWORK.text,
                        "",
                        HYPER_MX_INTERSTITIAL.text,
                        HYPER_MX_REWARDED.text
                    )
                }
                className.equals(OGURY_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        OGURY_CONFIG.text,
                        OGURY_NETWORK.text,
                        OGURY_BANNER.text,
                        OGURY_INTERSTITIAL.text,
                        OGURY_REWARDED.text
                    )
                }
                className.equals(PREBID_NETWORK.text, ignoreCase = true) -> {
                    NetworksDataNames(
                        PREBID_CONFIG.text,
                        PREBID_NETWORK.text,
                        PREBID_BANNER.text,
                        PREBID_INTERSTITIAL.text,
                        PREBID_REWARDED.text
                    )
                }
                // This is the last suffix-matched branch; a name that passes none of the tests
                // above falls through to null.
                className.equals(PANGLE_NETWORK.text, ignoreCase = true)
                 || className.endsWith(PANGLE_NETWORK.text, ignoreCase = true)   -> {
                    NetworksDataNames(
                        PANGLE_CONFIG.text,
                        PANGLE_NETWORK.text,
                        PANGLE_BANNER.text,
                        PANGLE_INTERSTITIAL.text,
                        PANGLE_REWARDED.text
                    )
                }
                else -> null
            }
        }
    }
}
