/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.smaato.sdk.core.repository.AdRequestParams;

public final class Interstitial {
    private Interstitial() {
    }

    public static void loadAd(final String adSpaceId, final EventListener listener, AdRequestParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id loads unfetched, unlike Smaato, which requests an ad.
                if (TextUtils.isEmpty(adSpaceId)) {
                    listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.INVALID_REQUEST, adSpaceId));
                } else {
                    listener.onAdLoaded(new InterstitialAd(listener));
                }
            }
        });
    }
}
