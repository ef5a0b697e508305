/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

public class OguryBannerAdView extends FrameLayout {
    private OguryBannerAdListener listener;
    private OguryBannerAdSize adSize;
    private String adUnitId;
    private String campaignId;

    public OguryBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(OguryBannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void loadAd() {
        // This stub renders nothing, and loaded and displayed fire together, whereas the real view
        // shows the ad it fetches.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                    listener.onAdError(new OguryError(2008, "No ad unit id or size"));
                } else {
                    listener.onAdLoaded();
                    listener.onAdDisplayed();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
