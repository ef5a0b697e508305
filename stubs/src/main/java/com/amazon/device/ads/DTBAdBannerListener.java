/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK.
 */
package com.amazon.device.ads;

public interface DTBAdBannerListener extends DTBAdListener {
}
