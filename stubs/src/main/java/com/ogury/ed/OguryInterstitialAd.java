/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ogury.core.OguryError;

public class OguryInterstitialAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private String campaignId;
    private OguryInterstitialAdListener listener;
    private boolean loaded;

    public OguryInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdError(new OguryError(2008, "No ad unit id"));
                }
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // This stub shows nothing, and displayed and closed fire back to back; the real ad closes
        // only when the user dismisses it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdDisplayed();
                onDisplayed(listener);
                listener.onAdClosed();
            }
        });
    }

    void onDisplayed(OguryInterstitialAdListener listener) {
    }
}
