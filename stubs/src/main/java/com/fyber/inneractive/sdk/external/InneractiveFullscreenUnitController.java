/*
 * Stand-in for the Fyber (Inneractive) SDK, not the real SDK.
 */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullscreenVideoContentController contentController;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentController = controller;
    }

    public void show(Activity activity) {
        if (spot == null || !spot.isReady()) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("No ad ready to show"));
            }
            return;
        }
        spot.consume();
        // Opens no ad activity: impression, video completion and dismissal fire back to back,
        // while the real SDK shows the ad full screen first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InneractiveFullscreenAdEventsListener l = eventsListener;
                if (l != null) l.onAdImpression(spot);
                if (contentController != null && contentController.eventsListener != null) {
                    contentController.eventsListener.onCompleted();
                }
                if (l != null) l.onAdDismissed(spot);
            }
        });
    }
}
