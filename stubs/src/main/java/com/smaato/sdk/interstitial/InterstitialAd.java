/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    InterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd(Activity activity) {
        if (!available) {
            listener.onAdError(this, InterstitialError.AD_UNLOADED);
            return;
        }
        available = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shows nothing: opened, impression and closed fire at once, whereas Smaato waits
                // for the user.
                listener.onAdOpened(InterstitialAd.this);
                listener.onAdImpression(InterstitialAd.this);
                listener.onAdClosed(InterstitialAd.this);
            }
        });
    }
}
