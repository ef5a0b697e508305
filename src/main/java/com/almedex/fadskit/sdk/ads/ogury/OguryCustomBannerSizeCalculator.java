package com.almedex.fadskit.sdk.ads.ogury;

import com.ogury.ed.OguryBannerAdSize;

/**
 * Internal storage for ogury banner sizes
 */
class OguryCustomBannerSizeCalculator {

    /**
     * A size fits when each requested dimension is at least the Ogury dimension and below 1.5
     * times it. For example, 320x50 accepts widths 320 to 479 and heights 50 to 74. So 400x60
     * fits, but 480x50 does not.
     */
    private static boolean canIncludeSize(OguryBannerAdSize adSize,
                                          int adWidth,
                                          int adHeight) {
        boolean heightOk = (adHeight >= adSize.getHeight() && adHeight < ((float) adSize.getHeight()) * 1.5F);
        boolean widthOk = (adWidth >= adSize.getWidth() && adWidth < ((float) adSize.getWidth()) * 1.5F);

        return heightOk && widthOk;
    }

    /**
     * Checks the requested size against the supported Ogury banner sizes
     *
     * @param adWidth  Int
     * @param adHeight Int
     * @return The first Ogury banner size that fits, or null
     */
    static public OguryBannerAdSize getBannerAdSize(int adWidth, int adHeight) {
        // The height ranges, 50 to 74 here and 250 to 374 for the MPU, do not overlap, so at most
        // one size can match.
        if (canIncludeSize(OguryBannerAdSize.SMALL_BANNER_320x50, adWidth, adHeight)) {
            return OguryBannerAdSize.SMALL_BANNER_320x50;
        }
        if (canIncludeSize(OguryBannerAdSize.MPU_300x250, adWidth, adHeight)) {
            return OguryBannerAdSize.MPU_300x250;
        }
        return null;
    }
}
