/*
 * Adapts the Smaato banner SDK to the FadsKit custom-event banner contract. loadBanner takes the
 * Activity from the FadsKitComponent singleton, reads the ad space from the server extras and the
 * slot size from the local extras, then builds a BannerView and starts a single load. The nested
 * BannerViewEventListener forwards SDK events to the mediation listener held in a shared field.
 * The view is exposed through bannerView(), and onInvalidate destroys it and clears the listener.
 * localExtras is kept after invalidation, so getLiid still works for analytics sent from late
 * callbacks.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.JsonUtils;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SomaBannerAdapter extends FadsCustomEventBanner {
    /**
     * Created fresh on each loadBanner call; it is null before the first load and after
     * onInvalidate.
     */
    private BannerView bannerView;
    private BannerListener2 customEventBannerListener = null;
    /**
     * Kept after onInvalidate so getLiid can still read the network id when a late onAdLoaded
     * sends its analytics event.
     */
    private Map<String, Object> localExtras = null;

    /**
     * Looks up sma_ub_unique_id in the case-insensitive map, so any key casing works. Only a
     * String value is applied; a missing or non-String value leaves the parameter unset.
     */
    private AdRequestParams buildAdRequestParams(Map<String, Object> tmpMap) {
        final AdRequestParams.Builder adRequestParamsBuilder = AdRequestParams.builder();
        final Object UB_UNIQUE_ID = tmpMap.get("sma_ub_unique_id");
        if (UB_UNIQUE_ID instanceof String) {
            adRequestParamsBuilder.setUBUniqueId((String) UB_UNIQUE_ID);
        }
        return adRequestParamsBuilder.build();
    }

    /**
     * Returns null until a load has created the view and after onInvalidate.
     */
    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Override
    protected int getLiid() {
        return NetworkIdReader.parseLiidNetworkId(localExtras);
    }

    /**
     * The listener is stored before any check, so even the early returns leave it in place for
     * later callbacks.
     */
    @Override
    protected void loadBanner(final BannerListener2 listener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        try {
            this.localExtras = localExtras;
            this.customEventBannerListener = listener;
            FadsKitComponent container = FadsKitComponent.Companion.getInstance();
            // With no component or no current Activity, the load returns without notifying the
            // listener.
            if (container == null) return;
            Activity activity = container.getActivity();
            if (activity == null) return;

            final Map<String, Object> caseInsensitiveServerExtras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveServerExtras.putAll(serverExtras);
            // The lookup is case-insensitive; a null or empty id fails with
            // ADAPTER_CONFIGURATION_ERROR.
            final String adSpaceId = (String) caseInsensitiveServerExtras.get("adSpaceId");
            if (TextUtils.isEmpty(adSpaceId)) {
                if(listener != null) {
                    listener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // These casts expect Integer values. A missing size unboxes to a NullPointerException
            // at the next call, and a non-Integer throws ClassCastException; both end in the catch
            // as ADAPTER_CONFIGURATION_ERROR.
            final Integer h = (Integer) localExtras.get("ad_height");
            final Integer w = (Integer) localExtras.get("ad_width");

            BannerAdSize bannerAdSize = getBannerAdSizeFromRequestedSize(w, h);

            bannerView = new BannerView(activity);
            // Auto-reload is disabled so the SDK does not refresh the view on its own; each new ad
            // comes from another loadBanner call.
            bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
            bannerView.setEventListener(new BannerViewEventListener());
            final AdRequestParams adRequestParams = buildAdRequestParams(caseInsensitiveServerExtras);
            bannerView.loadAd(adSpaceId, bannerAdSize, adRequestParams);
        } catch (Exception ex) {
            if(listener != null) {
                listener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    public void onInvalidate() {

            JsonUtils.runSafely(new Function0<Object>() {
                @Override
                public Object invoke() {
                        if (bannerView != null) {
                            bannerView.destroy();
                        }
                    return Unit.INSTANCE;
                }
            });

        bannerView = null;
        customEventBannerListener = null;
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String revenue() {
        return null;
    }

    private class BannerViewEventListener implements BannerView.EventListener {

        /**
         * If the listener was cleared by onInvalidate, the load is not forwarded and a skip event
         * is sent instead, tagged with the liid from the retained localExtras.
         */
        @Override
        public final void onAdLoaded(final BannerView bannerView) {
            Objects.onNotNull(customEventBannerListener, BannerListener2::onBannerLoaded);
            if(customEventBannerListener == null) {
                AnalyticsEvents.instance.sendEvent("ad_banner_skip_cached", "banner", getLiid(), null);
            }
        }

        @Override
        public final void onAdFailedToLoad(final BannerView bannerView, final BannerError bannerError) {
            Objects.onNotNull(customEventBannerListener, eventListener -> eventListener.onBannerFailed(LogMessages.INTERNAL_ERROR));
            FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), LogMessages.LOAD_FAILED.getText(),"onAdFailedToLoad ", bannerError.name() );
        }

        /**
         * Impressions are not forwarded to the mediation listener.
         */
        @Override
        public final void onAdImpression(final BannerView bannerView) {

        }

        @Override
        public final void onAdClicked(final BannerView bannerView) {
            Objects.onNotNull(customEventBannerListener, BannerListener2::onBannerClicked);
        }

        @Override
        public final void onAdTTLExpired(final BannerView bannerView) {
            FadsLogger.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), this.getClass().getName(), LogMessages.LOAD_FAILED.getText(),"onAdTTLExpired ", "view onAdTTLExpired ");
            Objects.onNotNull(customEventBannerListener, failedCustomEventListener -> failedCustomEventListener.onBannerFailed(LogMessages.INTERNAL_ERROR));
        }
    }

    /**
     * Picks the largest supported size that fits, checking the medium rectangle first. A slot
     * meeting the leaderboard bounds but shorter or narrower than the medium rectangle gets
     * LEADERBOARD_728x90, and anything below both bounds falls back to XX_LARGE_320x50.
     */
    private BannerAdSize getBannerAdSizeFromRequestedSize(final int width, final int height) {

        BannerAdSize bannerAdSize;
        if (height >= AdDimension.MEDIUM_RECTANGLE.getHeight() &&
                width >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (height >= AdDimension.LEADERBOARD.getHeight() &&
                width >= AdDimension.LEADERBOARD.getWidth()) {
            bannerAdSize = BannerAdSize.LEADERBOARD_728x90;
        } else {
            bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        }

        return bannerAdSize;
    }
}
