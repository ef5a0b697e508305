/*
 * Stand-in for the Verizon Ads SDK, not the real SDK.
 */
package com.verizon.ads.interstitialplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.verizon.ads.ErrorInfo;

public class InterstitialAdFactory {
    public interface InterstitialAdFactoryListener {
        void onLoaded(InterstitialAdFactory interstitialAdFactory, InterstitialAd interstitialAd);

        void onError(InterstitialAdFactory interstitialAdFactory, ErrorInfo errorInfo);
    }

    private final String placementId;
    private final InterstitialAdFactoryListener factoryListener;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.placementId = placementId;
        this.factoryListener = listener;
    }

    public void load(final InterstitialAd.InterstitialAdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    factoryListener.onError(InterstitialAdFactory.this,
                            new ErrorInfo("Placement id is empty"));
                } else {
                    // Any non-empty placement loads with no ad request, unlike Verizon, which
                    // fetches an ad and may fail.
                    factoryListener.onLoaded(InterstitialAdFactory.this, new InterstitialAd(adListener));
                }
            }
        });
    }
}
