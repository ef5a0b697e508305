/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: a full-screen ad
 * rendered from a bid's rendering bundle.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdInterstitial {
    private final View view;
    private final DTBAdInterstitialListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.view = new View(context);
        this.listener = listener;
    }

    public void fetchAd(final Bundle renderingBundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = renderingBundle != null && renderingBundle.getString("slotUUID") != null;
                if (loaded) {
                    listener.onAdLoaded(view);
                } else {
                    listener.onAdFailed(view);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Open, impression and close fire back to back here, unlike the Amazon SDK, where the
        // close comes only when the user dismisses the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpen(view);
                listener.onImpressionFired(view);
                listener.onAdClosed(view);
            }
        });
    }
}
