/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: a requested slot size.
 */
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    public enum AdType { DISPLAY, INTERSTITIAL, VIDEO }

    private final int width;
    private final int height;
    private final String slotUUID;
    private final AdType adType;

    public DTBAdSize(int width, int height, String slotUUID) {
        this(width, height, slotUUID, AdType.DISPLAY);
    }

    DTBAdSize(int width, int height, String slotUUID, AdType adType) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
        this.adType = adType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSlotUUID() {
        return slotUUID;
    }

    public AdType getDTBAdType() {
        return adType;
    }

    /**
     * Ignores the settings in this stub, unlike the Amazon SDK, which sends them with the slot's
     * bid request.
     */
    public void setPubSettings(JSONObject pubSettings) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(9999, 9999, slotUUID, AdType.INTERSTITIAL);
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID, AdType.VIDEO);
        }
    }
}
