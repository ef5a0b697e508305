/*
 * Stand-in for the HyprMX SDK, not the real SDK.
 */
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyprmx.android.sdk.core.HyprMXErrors;

public class Placement {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private PlacementListener listener;
    private boolean adAvailable;

    public Placement(String name) {
        this.name = name;
    }

    public void setPlacementListener(PlacementListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void loadAd() {
        // Any non-empty placement name fills here, whereas the real SDK fetches an ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adAvailable = !TextUtils.isEmpty(name);
                PlacementListener l = listener;
                if (l == null) return;
                if (adAvailable) {
                    l.onAdAvailable(Placement.this);
                } else {
                    l.onAdNotAvailable(Placement.this);
                }
            }
        });
    }

    public void showAd() {
        final boolean available = adAvailable;
        adAvailable = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlacementListener l = listener;
                if (l == null) return;
                if (!available) {
                    l.onAdDisplayError(Placement.this, HyprMXErrors.DISPLAY_ERROR);
                    return;
                }
                // Nothing is displayed; the rewarded call uses a fixed reward of 1.
                l.onAdStarted(Placement.this);
                if (l instanceof RewardedPlacementListener) {
                    ((RewardedPlacementListener) l).onAdRewarded(Placement.this, "reward", 1);
                }
                l.onAdClosed(Placement.this, true);
            }
        });
    }
}
