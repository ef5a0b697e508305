/*
 * Stand-in for Facebook Audience Network, not the real SDK: what interstitial and rewarded ads
 * share. A load fills a non-empty placement id, with no bid or a bid for that placement;
 * otherwise it fails with no fill. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    L listener;
    private boolean loaded;
    private boolean invalidated;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }

    @Override
    public void destroy() {
        invalidated = true;
        loaded = false;
        listener = null;
    }

    void load(L adListener, final String bid) {
        listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (invalidated || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId) || (bid != null && !bid.contains(placementId))) {
                    listener.onError(FullScreenAd.this, AdError.NO_FILL);
                } else {
                    loaded = true;
                    listener.onAdLoaded(FullScreenAd.this);
                }
            }
        });
    }

    /** Runs the show callbacks once per load; false when nothing is loaded. */
    boolean show(final Runnable callbacks) {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callbacks.run();
                }
            }
        });
        return true;
    }
}
