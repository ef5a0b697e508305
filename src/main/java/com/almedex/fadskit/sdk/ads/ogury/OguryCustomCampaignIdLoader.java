/*
 * Three overloads, one per Ogury ad type, share extractCampaignId and differ only in which ad
 * receives the id. A null map, a missing key or an empty value yields null, and the ad is left
 * untouched. Otherwise the id is logged with the package name and then set.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.text.TextUtils;

import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.ogury.ed.OguryBannerAdView;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryOptinVideoAd;

import java.util.Map;

/**
 * Forces the Ogury campaign given by "campaignId" in the server extras onto an ad before it loads;
 * without that key the ad is left as it is.
 */
class OguryCustomCampaignIdLoader {
    private static final String CAMPAIGN_ID = "campaignId";

    static void extractAndSetCampaignId(OguryBannerAdView ad, Map<String, String> serverExtras, String packageName) {
        String campaignId = extractCampaignId(serverExtras, packageName);
        if (campaignId != null) ad.setCampaignId(campaignId);
    }

    static void extractAndSetCampaignId(OguryInterstitialAd ad, Map<String, String> serverExtras, String packageName) {
        String campaignId = extractCampaignId(serverExtras, packageName);
        if (campaignId != null) ad.setCampaignId(campaignId);
    }

    static void extractAndSetCampaignId(OguryOptinVideoAd ad, Map<String, String> serverExtras, String packageName) {
        String campaignId = extractCampaignId(serverExtras, packageName);
        if (campaignId != null) ad.setCampaignId(campaignId);
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so both leave the ad unchanged.
     */
    private static String extractCampaignId(Map<String, String> serverExtras, String packageName) {
        String campaignId = serverExtras == null ? null : serverExtras.get(CAMPAIGN_ID);
        if (TextUtils.isEmpty(campaignId)) return null;
        // packageName is used only in this log line.
        FadsLogger.Companion.log("Ogury campaign %s forced for %s", campaignId, packageName);
        return campaignId;
    }
}
