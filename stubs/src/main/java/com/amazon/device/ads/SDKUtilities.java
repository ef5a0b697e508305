/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK.
 */
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response == null ? null : response.getPricePoint();
    }
}
