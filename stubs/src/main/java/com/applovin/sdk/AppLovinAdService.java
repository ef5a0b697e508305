/*
 * Stand-in for the AppLovin SDK, not the real SDK: serves an ad (on the main looper) for a
 * zone id, a bid token or a size; an empty zone id or token fails with no fill.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    public static final int NO_FILL = 204;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        deliver(new AppLovinAd(null, size, AppLovinAdType.REGULAR), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        deliver(TextUtils.isEmpty(zoneId) ? null : new AppLovinAd(zoneId, null, AppLovinAdType.REGULAR), listener);
    }

    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        deliver(TextUtils.isEmpty(adToken) ? null : new AppLovinAd(null, null, AppLovinAdType.REGULAR), listener);
    }

    /** The token a bidder sends with a bid request for this SDK. */
    public String getBidToken() {
        return "applovin-" + Integer.toHexString(sdkKey.hashCode());
    }

    private static void deliver(final AppLovinAd ad, final AppLovinAdLoadListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    listener.adReceived(ad);
                }
            }
        });
    }
}
