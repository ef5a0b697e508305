/*
 * Stand-in for the Fyber (Inneractive) SDK, not the real SDK.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener eventsListener;

    public void setEventsListener(VideoContentListener listener) {
        eventsListener = listener;
    }
}
