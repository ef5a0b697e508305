/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.repository.AdRequestParams;

public class BannerView extends FrameLayout {
    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError error);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private EventListener eventListener;
    private AutoReloadInterval autoReloadInterval = AutoReloadInterval.DEFAULT;

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setAutoReloadInterval(AutoReloadInterval interval) {
        autoReloadInterval = interval;
    }

    public void loadAd(final String adSpaceId, BannerAdSize size, AdRequestParams params) {
        // This stub ignores the size and params and neither fetches nor shows anything; the real
        // view requests and displays an ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventListener l = eventListener;
                if (l == null) return;
                if (TextUtils.isEmpty(adSpaceId)) {
                    l.onAdFailedToLoad(BannerView.this, BannerError.INVALID_REQUEST);
                } else {
                    l.onAdLoaded(BannerView.this);
                    l.onAdImpression(BannerView.this);
                }
            }
        });
    }

    public void destroy() {
        eventListener = null;
        removeAllViews();
    }
}
