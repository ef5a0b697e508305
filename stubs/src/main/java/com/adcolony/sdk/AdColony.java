/*
 * Stand-in for the AdColony SDK, not the real SDK.
 */
package com.adcolony.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AdColony {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    static volatile AdColonyRewardListener rewardListener;
    private static final Set<String> ZONES = new HashSet<>();
    private static Context appContext;
    private static AdColonyAppOptions appOptions;

    private AdColony() {
    }

    /** Starts the SDK for the app and its zones; false when the app id or zones are missing. */
    public static synchronized boolean configure(Application application, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (TextUtils.isEmpty(appId) || zoneIds == null || zoneIds.length == 0) return false;
        appContext = application;
        appOptions = options;
        ZONES.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    private static synchronized boolean isConfiguredZone(String zoneId) {
        return appContext != null && ZONES.contains(zoneId);
    }

    /**
     * Any zone passed to configure is filled at once in this stub, and every other zone gets a
     * not-filled answer, unlike AdColony, which fetches the ad from its servers and can leave a
     * configured zone unfilled.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isConfiguredZone(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId, false));
                }
            }
        });
        return true;
    }

    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (isConfiguredZone(zoneId)) {
                    listener.onRequestFilled(new AdColonyAdView(appContext));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId, false));
                }
            }
        });
        return true;
    }
}
