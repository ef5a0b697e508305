/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine;

import android.os.Handler;
import android.os.Looper;

import io.bidmachine.utils.BMError;

/** Load and show shared by the interstitial and rewarded stand-ins. */
public abstract class FullscreenAd {
    private boolean loaded;
    private boolean destroyed;

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(BMError error);

    protected abstract void onShowFailed(BMError error);

    /** Called on show, after the ad is marked shown and before it closes. */
    protected abstract void onShown();

    protected final void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = BidMachine.isInitialized();
                if (loaded) {
                    onLoaded();
                } else {
                    onLoadFailed(new BMError("BidMachine is not initialized"));
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    public void show() {
        if (!canShow()) {
            onShowFailed(new BMError("No ad to show"));
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) onShown();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
