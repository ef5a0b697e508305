/*
 * Stand-in for the Amazon Publisher Services (DTB) SDK, not the real SDK: a banner view that
 * renders a bid's rendering map.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(final Map<String, Object> renderingMap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (renderingMap == null || renderingMap.get("slotUUID") == null) {
                    listener.onAdFailed(DTBAdView.this);
                } else {
                    listener.onAdLoaded(DTBAdView.this);
                    listener.onImpressionFired(DTBAdView.this);
                }
            }
        });
    }
}
