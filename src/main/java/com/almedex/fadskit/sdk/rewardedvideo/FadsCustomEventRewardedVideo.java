package com.almedex.fadskit.sdk.rewardedvideo;

/**
 * Base of the rewarded network adapters: an ad is ready when a video is available, and showing
 * it plays the video.
 */
public abstract class FadsCustomEventRewardedVideo extends FadsCustomEventRewardedAd {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void show() {
        showVideo();
    }
}
