/*
 * Initializes the HyprMX SDK from a string configuration map and reports the result to an
 * AdapterStateListener. When a FadsKitComponent is available, its settings supply the debug-log
 * switch, consent and a fallback user id. The distributor id and placement name come only from the
 * map. Initialization starts only when HyprMX is neither initializing nor already initialized.
 * After that, the SDK's completion or failure callback, or any exception, ends in
 * onAdapterInitialized.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.content.Context;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.Map;

class HyprMXAdapterConfiguration extends NetworkAdapterBase {

    /**
     * No bidding token is supplied; this always returns null.
     */
    @Override
    public String getBidding(Context context) {
        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        return null;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration , AdapterStateListener listener) {
        try {
            // A null or empty configuration does nothing, and the listener is not called in that
            // case.
            if (configuration != null && !configuration.isEmpty()) {

                String distributorId = "";
                String userId = "";
                String placementName = "";
                ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;

                // The component can be null. Then debug logging is left as it was, userId stays
                // empty and consent stays unknown.
                FadsKitComponent component = FadsKitComponent.Companion.getActivity();

                if (component != null){

                    // Debug logs are switched on exactly when getFadsKitCache() is true, and off
                    // otherwise.
                    if (component.getSettings().getFadsKitCache()){
                        HyprMXLog.enableDebugLogs(true);
                    }else {
                        HyprMXLog.enableDebugLogs(false);
                    }

                    // A userId in the map takes precedence over the one in settings.
                    if (configuration.containsKey("userId")) {
                         userId = (configuration.get("userId"));
                            } else {
                         userId = component.getSettings().getUserId();

                    }

                    // Consent becomes either given or declined here; the unknown state survives
                    // only when no component exists.
                    consentStatus = component.getSettings().hasGdprConsent("fAdsKitSetGDPRisConsented") ? ConsentStatus.CONSENT_GIVEN : ConsentStatus.CONSENT_DECLINED;
                }


                if (configuration.containsKey("distributorId")) {
                    distributorId = (configuration.get("distributorId"));
                }

                if (configuration.containsKey("placementName")) {
                    placementName = (configuration.get("placementName"));
                }

                // Skipping the call while INITIALIZING or INITIALIZATION_COMPLETE avoids a second
                // initialize, and the listener then gets no callback from this invocation.
                if(HyprMX.INSTANCE.getInitializationState() != HyprMXState.INITIALIZATION_COMPLETE &&
                        HyprMX.INSTANCE.getInitializationState() != HyprMXState.INITIALIZING){
                    // These are copied into final locals so the anonymous listener can capture
                    // them for its error log.
                    final String finalDistributorId = distributorId;
                    final String finalUserId = userId;
                    final String finalPlacementName = placementName;
                    HyprMX.INSTANCE.initialize(context, distributorId, userId, consentStatus, new HyprMXIf.HyprMXInitializationListener() {
                        @Override
                        public void initializationComplete() {
                            listener.onAdapterInitialized(HyprMXAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
                        }

                        @Override
                        public void initializationFailed() {
                            FadsLogger.Companion.logError(LogMessages.ADAPTER_CONFIGURATION_ERROR.getText(),getClass(),finalDistributorId,finalUserId, finalPlacementName);
                            // Failure goes through the same onAdapterInitialized callback as
                            // success and is told apart only by the configuration-error text.
                            listener.onAdapterInitialized(HyprMXAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while reading settings or starting initialization is reported the same
            // way as an SDK failure.
            listener.onAdapterInitialized(HyprMXAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }
}
