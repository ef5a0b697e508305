/*
 * Stand-in for Google Mobile Ads, not the real SDK: a banner view that loads for its ad unit id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;
    private ResponseInfo responseInfo;
    private boolean destroyed;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        lastRequest = request;
        final String unit = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                // A missing unit id fails here through onAdFailedToLoad, whereas Google Mobile Ads
                // throws IllegalStateException from loadAd.
                if (TextUtils.isEmpty(unit)) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing ad unit id"));
                } else {
                    // Any other unit id fills at once and counts an impression, with nothing
                    // fetched or rendered.
                    responseInfo = new ResponseInfo();
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }

    /** Stand-in only, for tests: the request of the last loadAd call. */
    public AdRequest lastRequest() {
        return lastRequest;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
