/*
 * Stand-in for Google Mobile Ads, not the real SDK: a rewarded ad for one ad unit id.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        // Any non-empty unit id fills here; the real load fetches over the network and can fail.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing ad unit id"));
                } else {
                    loadCallback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** An ad is shown once; the reward is earned when the video has played. */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            return;
        }
        shown = true;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                // A fixed reward is given, while the real one comes from the ad unit's settings.
                rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
