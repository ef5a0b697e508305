package com.almedex.fadskit.sdk.ads.ogury;

import java.util.Map;

/**
 * Reads the Ogury keys from the network configuration; a missing key or map gives null.
 */
class OguryCustomConfigurationParser {
    private static final String ASSET_KEY = "assetKey";
    private static final String AD_UNIT_ID = "adUnitId";

    static String getAssetKey(Map<String, String> configuration) {
        return configuration == null ? null : configuration.get(ASSET_KEY);
    }

    static String getAdUnitId(Map<String, String> serverExtras) {
        return serverExtras == null ? null : serverExtras.get(AD_UNIT_ID);
    }
}
