/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public void load(BannerRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerListener l = listener;
                if (l == null) return;
                // Renders nothing: loaded, shown and impression fire together, unlike BidMachine,
                // which fetches and displays an ad.
                if (BidMachine.isInitialized()) {
                    l.onAdLoaded(BannerView.this);
                    l.onAdShown(BannerView.this);
                    l.onAdImpression(BannerView.this);
                } else {
                    l.onAdLoadFailed(BannerView.this, new BMError("BidMachine is not initialized"));
                }
            }
        });
    }
}
