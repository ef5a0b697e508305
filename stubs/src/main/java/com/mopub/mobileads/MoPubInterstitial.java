/*
 * Stand-in for the MoPub SDK, not the real SDK: a full-screen ad for one ad unit id.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.network.AdResponse;

public class MoPubInterstitial {
    private final String adUnitId;
    private final AdViewController adViewController = new AdViewController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        // This stub makes no network request and succeeds for any non-empty ad unit id; the real
        // SDK requests an ad from its server.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || interstitialAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    adViewController.setAdResponse(new AdResponse(adUnitId));
                    ready = true;
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        // This stub displays nothing and fires shown and then dismissed at once; the real SDK
        // dismisses only when the user closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        interstitialAdListener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
