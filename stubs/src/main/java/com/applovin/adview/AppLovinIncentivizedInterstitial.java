/*
 * Stand-in for the AppLovin SDK, not the real SDK: a rewarded ad for a zone (or the default
 * zone); the reward is verified once the video has played to the end.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        // A preload with an SDK is always filled here, with no network call, unlike AppLovin,
        // which fetches the ad from its servers and can fail.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sdk == null) {
                    listener.failedToReceiveAd(AppLovinAdService.NO_FILL);
                    return;
                }
                preloaded = new AppLovinAd(zoneId, null, AppLovinAdType.INCENTIVIZED);
                listener.adReceived(preloaded);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    /** Shows the given ad, or the preloaded one when it is null. */
    public void show(AppLovinAd ad, Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad != null ? ad : preloaded;
        if (shown == null) {
            return;
        }
        if (shown == preloaded) {
            preloaded = null;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The reward is verified before the ad plays, with a fixed response of currency
                // coins and amount 1, unlike AppLovin, where the response comes from its
                // server-side validation.
                Map<String, String> response = new HashMap<>();
                response.put("currency", "coins");
                response.put("amount", "1");
                if (rewardListener != null) {
                    rewardListener.userRewardVerified(shown, response);
                }
                AppLovinInterstitialAd.play(shown, displayListener, playbackListener);
            }
        });
    }
}
