/*
 * Stand-in for the AppLovin SDK, not the real SDK: shows an ad full screen (on the main
 * looper): displayed, video played to the end, hidden.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdVideoPlaybackListener playbackListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                // The click listener is dropped and adClicked is never called here, unlike the
                // AppLovin SDK, which reports taps on the ad.
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                playbackListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                // No ad is drawn: one posted task fires displayed, playback began, playback ended
                // at 100 percent fully watched, then hidden, while the AppLovin SDK shows a real
                // full-screen ad and reports what the user does.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        play(ad, displayListener, playbackListener);
                    }
                });
            }
        };
    }

    static void play(AppLovinAd ad, AppLovinAdDisplayListener display, AppLovinAdVideoPlaybackListener playback) {
        if (display != null) {
            display.adDisplayed(ad);
        }
        if (playback != null) {
            playback.videoPlaybackBegan(ad);
            playback.videoPlaybackEnded(ad, 100, true);
        }
        if (display != null) {
            display.adHidden(ad);
        }
    }
}
