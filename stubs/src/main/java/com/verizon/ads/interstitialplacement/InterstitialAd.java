/*
 * Stand-in for the Verizon Ads SDK, not the real SDK.
 */
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.verizon.ads.ErrorInfo;

import java.util.Collections;
import java.util.Map;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo);

        void onShown(InterstitialAd interstitialAd);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onEvent(InterstitialAd interstitialAd, String source, String eventId, Map<String, Object> arguments);
    }

    private InterstitialAdListener listener;
    private boolean shown;

    InterstitialAd(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        final InterstitialAdListener l = listener;
        if (l == null) return;
        final boolean alreadyShown = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (alreadyShown) {
                    l.onError(InterstitialAd.this, new ErrorInfo("Ad already shown"));
                    return;
                }
                // Displays nothing: shown, a video-complete event and closed fire at once, while
                // Verizon closes when the user dismisses the ad.
                l.onShown(InterstitialAd.this);
                l.onEvent(InterstitialAd.this, "com.verizon.ads.vastcontroller", "onVideoComplete",
                        Collections.<String, Object>emptyMap());
                l.onClosed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
