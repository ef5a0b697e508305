/*
 * Stand-in for the AppLovin SDK, not the real SDK: a banner view that renders a received ad.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize adSize;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAd renderedAd;

    /**
     * The sdk argument is ignored in this stub, unlike AppLovin, whose view loads and shows ads
     * through the SDK instance it is given.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
        this.adSize = adSize;
    }

    public AppLovinAdSize getSize() {
        return adSize;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void destroy() {
        renderedAd = null;
        displayListener = null;
        clickListener = null;
        eventListener = null;
    }

    public void renderAd(AppLovinAd ad) {
        if (ad == null) {
            if (eventListener != null) {
                eventListener.adFailedToDisplay(null, this, AppLovinAdViewDisplayErrorCode.UNSPECIFIED);
            }
            return;
        }
        if (renderedAd != null && displayListener != null) {
            displayListener.adHidden(renderedAd);
        }
        renderedAd = ad;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    /** A tap on the rendered ad. */
    @Override
    public boolean performClick() {
        if (renderedAd != null && clickListener != null) {
            clickListener.adClicked(renderedAd);
        }
        return super.performClick();
    }
}
