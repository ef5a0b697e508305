/*
 * Stand-in for the Fyber (Inneractive) SDK, not the real SDK.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    void consume() {
        ready = false;
    }

    /**
     * Any non-empty spot id fills here and an empty one fails with INVALID_INPUT; the real SDK
     * requests an ad over the network.
     */
    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || requestListener == null) return;
                ready = !TextUtils.isEmpty(request.getSpotId());
                if (ready) {
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                } else {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.INVALID_INPUT);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        requestListener = null;
    }
}
