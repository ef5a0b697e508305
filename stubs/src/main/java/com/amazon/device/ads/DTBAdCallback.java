/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
