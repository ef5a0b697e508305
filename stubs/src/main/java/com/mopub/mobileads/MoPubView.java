/*
 * Stand-in for the MoPub SDK, not the real SDK: a banner view that loads for its ad unit id.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;

public class MoPubView extends FrameLayout {
    private final AdViewController adViewController = new AdViewController();
    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private MoPubAdSize adSize = MoPubAdSize.MATCH_VIEW;

    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
        bannerAdListener = null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * This stub leaves this empty, while the real view switches automatic refresh on or off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public MoPubAdSize getAdSize() {
        return adSize;
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public void loadAd() {
        final String unit = adUnitId;
        // This stub makes no network request, and only the listener hears of the load; the real
        // view fetches and renders a creative.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unit)) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    adViewController.setAdResponse(new AdResponse(unit));
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250), HEIGHT_280(280);

        private final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }

        public int toInt() {
            return height;
        }

        public static MoPubAdSize valueOf(int height) {
            for (MoPubAdSize size : values()) {
                if (size.height == height) {
                    return size;
                }
            }
            return MATCH_VIEW;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
