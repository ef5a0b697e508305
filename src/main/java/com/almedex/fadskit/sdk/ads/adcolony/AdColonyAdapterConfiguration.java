package com.almedex.fadskit.sdk.ads.adcolony;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.banner.util.BidParamsJsonMapper;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.util.Arrays;
import java.util.Map;

/**
 * Configures AdColony once per app id and zone list, with the kit's privacy flags, for the
 * AdColony adapters and for network initialization.
 */
public class AdColonyAdapterConfiguration extends NetworkAdapterBase {
    private static final String ADAPTER_NAME = AdColonyAdapterConfiguration.class.getSimpleName();

    private static String sConfiguredAppId = null;
    private static String[] sConfiguredZoneIds = null;

    /**
     * The value of key in the server extras, or null when it is missing or empty.
     */
    public static String getAdColonyParameter(String key, Map<String, String> serverExtras) {
        String value = serverExtras == null ? null : serverExtras.get(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public static void logAndFail(String message) {
        FadsLogger.Companion.log(ADAPTER_NAME + " failed: " + message);
    }

    /**
     * App options carrying the GDPR and CCPA flags stored in the kit's settings; without a
     * component no framework is marked as required.
     */
    public static AdColonyAppOptions getAdColonyAppOptionsAndSetConsent() {
        AdColonyAppOptions options = new AdColonyAppOptions();
        FadsKitComponent component = FadsKitComponent.Companion.getInstance();
        if (component != null) {
            options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, component.getSettings().getBoolean("fAdsKitSetGDPRisApply"));
            options.setPrivacyConsentString(AdColonyAppOptions.GDPR, component.getSettings().getBoolean("fAdsKitSetGDPRisConsented") ? "1" : "0");
            options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true);
            options.setPrivacyConsentString(AdColonyAppOptions.CCPA, component.getSettings().getBoolean("isCCPAisOptOut") ? "0" : "1");
        }
        return options;
    }

    /**
     * Configures AdColony unless it is already configured with the same app id and zone ids.
     * Returns whether AdColony is configured for them afterwards.
     */
    public static synchronized boolean checkAndConfigureAdColonyIfNecessary(Context context, String appId, String[] zoneIds) {
        if (appId == null || zoneIds == null || zoneIds.length == 0) return false;
        if (appId.equals(sConfiguredAppId) && Arrays.equals(zoneIds, sConfiguredZoneIds)) return true;
        if (!AdColony.configure((Application) context.getApplicationContext(), getAdColonyAppOptionsAndSetConsent(), appId, zoneIds)) {
            logAndFail("configure " + appId);
            return false;
        }
        sConfiguredAppId = appId;
        sConfiguredZoneIds = zoneIds.clone();
        return true;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, AdapterStateListener listener) {
        String appId = getAdColonyParameter("app_id", configuration);
        String allZoneIds = getAdColonyParameter("all_zone_ids", configuration);
        String[] zoneIds = allZoneIds == null ? null : BidParamsJsonMapper.parseZoneIds(allZoneIds);
        if (context != null && checkAndConfigureAdColonyIfNecessary(context, appId, zoneIds)) {
            listener.onAdapterInitialized(AdColonyAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } else {
            listener.onAdapterInitialized(AdColonyAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }
}
