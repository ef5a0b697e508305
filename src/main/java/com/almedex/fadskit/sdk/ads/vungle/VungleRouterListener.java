package com.almedex.fadskit.sdk.ads.vungle;

/**
 * Events of one Vungle placement, delivered by VungleRouter to the adapter registered for it.
 */
public interface VungleRouterListener {

    void onAdEnd(String placementReferenceId);

    void onAdStart(String placementReferenceId);

    void onUnableToPlayAd(String placementReferenceId, String reason);

    void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable);

    void onAdRewarded(String placementReferenceId);

    void onAdLeftApplication(String placementReferenceId);

    void onAdClick(String placementReferenceId);
}
