/*
 * Starts the ironSource SDK in demand-only mode for rewarded video and interstitial units. It uses
 * the applicationKey from the asset params and the kit's current activity, applies the consent and
 * do-not-sell settings, and then reports either success or a configuration error to the state
 * listener. The setup runs under a class-wide lock; the result report and the SDK logging level
 * follow after the lock. Static helpers map ironSource error codes to the kit's LogMessages for
 * the ad adapters, and other methods expose the SDK version and bidding data.
 */
package com.almedex.fadskit.sdk.ads.ironsource;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.ironsource.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IronSourceAdapterConfiguration extends NetworkAdapterBase {
    private final String ADAPTER_NAME = IronSourceAdapterConfiguration.class.getSimpleName();

    /**
     * Public default instance id; the interstitial adapter also starts with "0" when its config
     * gives none.
     */
    public static final String DEFAULT_INSTANCE_ID = "0";

    private static WeakReference<FadsRewardedVideoListener> listener;

    @Override
    public void initializeNetwork(Context context, Map<String, String> assetsParams, AdapterStateListener listener) {
        // Stays false unless initISDemandOnly returns normally. A missing key, missing activity or
        // exception leaves it false, so the listener receives the configuration error.
        boolean success = false;
        try {
            // A lock on the class object serializes setup across all instances of this adapter.
            synchronized (IronSourceAdapterConfiguration.class) {
                // Null params skip setup without logging and end in the configuration-error
                // report.
                if (assetsParams != null) {
                    String is_platform_app_key = assetsParams.get("applicationKey");
                    if (TextUtils.isEmpty(is_platform_app_key)) {
                        FadsLogger.Companion.log("ironSource's initialization not started. " +
                                "Ensure ironSource's " + "applicationKey");
                    } else {
                        FadsKitComponent component = FadsKitComponent.Companion.getComponent();
                        if (component != null && component.getActivity() != null) {
                            // Uses the kit's activity rather than the context argument, and starts
                            // both units returned by getIronSourceAdUnitsToInitList.
                            IronSource.initISDemandOnly(component.getActivity(), is_platform_app_key, getIronSourceAdUnitsToInitList());
                            success = true;

                            // Consent is only ever set to true here; a false setting leaves the
                            // SDK's consent untouched.
                            if (component.getSettings().getBoolean("fAdsKitSetGDPRisConsented")) {
                                IronSource.setConsent(true);
                            }

                            // do_not_sell is written on every successful setup, as "true" or
                            // "false", so an earlier value is always replaced.
                            if (component.getSettings().getBoolean("isCCPAisOptOut")) {
                                IronSource.setMetaData("do_not_sell", "true");
                            } else {
                                IronSource.setMetaData("do_not_sell", "false");
                            }
                        } else {
                            // Only logs when the context is also not an Activity; an Activity
                            // context with no kit activity fails without a log line.
                            if (!(context instanceof Activity)) {
                                FadsLogger.Companion.log(ADAPTER_NAME, "IronSource's initialization via " + ADAPTER_NAME +
                                        " not started. An Activity Context is needed.");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Caught here so that the listener below still receives exactly one result.
            FadsLogger.Companion.log("Initializing ironSource has encountered an exception." + e.getLocalizedMessage());
        }

        if (success) {
            listener.onAdapterInitialized(IronSourceAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } else {
            listener.onAdapterInitialized(IronSourceAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }

        FadsKitComponent component = FadsKitComponent.Companion.getComponent();
        // The logger level is 0 when a component exists with its cache setting on, and 1
        // otherwise, including when there is no component.
        if (component != null && component.getSettings().getFadsKitCache()) {
            Logger.enableLogging(0);
        } else {
            Logger.enableLogging(1);
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        String ironSourceVersion = IronSourceUtils.getSDKVersion();
        // A non-empty version string is returned unchanged.
        if (TextUtils.isEmpty(ironSourceVersion)) {
            String sdkVersion = IronSourceUtils.getSDKVersion();
            return sdkVersion.substring(0, sdkVersion.lastIndexOf('.'));
        } else {
            return ironSourceVersion;
        }
    }

    /**
     * Shared by the interstitial's load-failure and show-failure callbacks. A null error returns
     * INTERNAL_ERROR before getErrorCode would be read.
     */
    public static LogMessages getErrorCode(IronSourceError ironSourceError) {
        LogMessages errorCode;

        if (ironSourceError == null) {
            return LogMessages.INTERNAL_ERROR;
        }

        switch (ironSourceError.getErrorCode()) {
            // Several codes share one result: 501, 505, 506 and 508 all map to a configuration
            // error, while an unlisted code such as 600 falls to UNSPECIFIED.
            case 501:
            case 505:
            case 506:
            case 508:
                errorCode = LogMessages.ADAPTER_CONFIGURATION_ERROR;
                break;
            case 509:
                errorCode = LogMessages.NETWORK_NO_FILL;
                break;
            case 510:
                errorCode = LogMessages.INTERNAL_ERROR;
                break;
            case 520:
                errorCode = LogMessages.NO_CONNECTION;
                break;
            case 1053:
                errorCode = LogMessages.ERROR_DO_RV_LOAD_ALREADY_IN_PROGRESS;
                break;
            case 502:
                errorCode = LogMessages.VIDEO_CACHE_ERROR;
                break;
            default:
                errorCode = LogMessages.UNSPECIFIED;
        }
        return errorCode;
    }

    @Override
    public String getBidding(Context context) {
        // Comes from the demand-only API, matching the mode chosen in initializeNetwork.
        return IronSource.getISDemandOnlyBiddingData();
    }

    /**
     * Rewarded video, then interstitial; the array is sized to the list, so it holds exactly these
     * two units.
     */
    public IronSource.AD_UNIT[] getIronSourceAdUnitsToInitList() {
        List<IronSource.AD_UNIT> ad_units = new ArrayList<>();
        ad_units.add(IronSource.AD_UNIT.REWARDED_VIDEO);
        ad_units.add(IronSource.AD_UNIT.INTERSTITIAL);

        return ad_units.toArray(new IronSource.AD_UNIT[ad_units.size()]);
    }
}
