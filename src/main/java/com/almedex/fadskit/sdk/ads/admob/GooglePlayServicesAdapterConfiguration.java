package com.almedex.fadskit.sdk.ads.admob;

import android.content.Context;
import android.os.Bundle;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class GooglePlayServicesAdapterConfiguration extends NetworkAdapterBase {
    private static Bundle rdpBundle;

    /**
     * Adds an "npa" extras bundle only when both the GDPR-applies and GDPR-consented settings are
     * false. The request keeps one extras bundle per adapter class, so this bundle also carries
     * the rdp value when one is set. With no component, or with either flag true, only the rdp
     * value is added. It always returns the same builder it was given, so callers may ignore the
     * result.
     */
    public static AdRequest.Builder forwardNpaIfSet(final AdRequest.Builder builder) {
        final Bundle npaBundle = rdpBundle != null ? new Bundle(rdpBundle) : new Bundle();
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        if (component != null) {
            if (!component.getSettings().getBoolean("fAdsKitSetGDPRisApply") &&
                    !component.getSettings().getBoolean("fAdsKitSetGDPRisConsented")) {
                npaBundle.putString("npa", "1");
            }
        }
        if (!npaBundle.isEmpty()) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
        }

        return builder;
    }

    public static AdRequest.Builder forwardRdpIfSet(final AdRequest.Builder builder) {
        // The rdp bundle exists only after initializeNetwork saw an "rdp" key. Until then,
        // requests carry no rdp extras. A later bundle for the adapter replaces an earlier one,
        // so the rdp value goes in through forwardNpaIfSet, together with the npa flag.
        if (rdpBundle != null && !rdpBundle.isEmpty()) {
            forwardNpaIfSet(builder); }
        return builder;
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        return "19.0.1";
    }

    private static void setRdpBundle(String value) {
        rdpBundle = new Bundle();
        rdpBundle.putString("rdp", value);
    }

    @Override
    public void initializeNetwork(final Context mContext, final Map<String, String> map, final AdapterStateListener adapterStateListener) {
        // The class lock serializes initializations because rdpBundle is static and shared by
        // every adapter instance.
        synchronized (GooglePlayServicesAdapterConfiguration.class) {
            try {
                MobileAds.initialize(mContext.getApplicationContext(), initializationStatus -> adapterStateListener.onAdapterInitialized(GooglePlayServicesAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION.name()));
                if (map != null && !map.isEmpty() && map.containsKey("rdp")) {
                    String rdpValue = map.get("rdp");
                    setRdpBundle(rdpValue);
                }
            } catch (Exception e) {
                // Any exception during initialization or rdp setup is still reported to the
                // listener, under the error name, so the caller gets an answer.
                adapterStateListener.onAdapterInitialized(GooglePlayServicesAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
            }
        }
    }
}
