/*
 * Loads and shows AppLovin interstitials for the fadskit mediation layer and reports each
 * lifecycle step to a FadsCustomEventInterstitialListener. loadInterstitial applies the stored
 * GDPR and CCPA settings, obtains the AppLovin SDK, then either loads the bid response from the
 * "adm" extra or serves a zone. For a zone, an ad already in the shared static per-zone queue is
 * reused, and otherwise one is requested. adReceived keeps the ad in tokenAd, adds zone ads to
 * that shared queue and reports the load on the main thread. showInterstitial takes tokenAd or a
 * queued ad, removes it from the queue and shows it in a dialog whose display, click and video
 * callbacks come back to this instance.
 */
package com.almedex.fadskit.sdk.ads.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AppLovinInterstitial extends FadsCustomEventInterstitial implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {


    private static final String ADAPTER_NAME = "AppLovinInterstitial";


    /**
     * Server extra naming the zone; when absent or empty the load falls back to DEFAULT_ZONE,
     * which sends the SDK a generic interstitial-size request instead of a zone request.
     */
    private static final String ZONE_ID_SERVER_EXTRAS_KEY = "zone_id";
    private static final String DEFAULT_ZONE = "";
    /**
     * Kept from loadInterstitial only so NetworkIdReader can label the analytics event sent when a
     * load result arrives after invalidation.
     */
    private Map<String, Object> localExtras = null;


    /**
     * Main-thread handler shared by all instances; runOnUiThread posts to it when a load callback
     * arrives off the main thread.
     */
    private static final Handler UI_HANDLER = new Handler( Looper.getMainLooper() );

    // Loaded ads, queued per zone id
    private static final Map<String, Queue<AppLovinAd>> GLOBAL_INTERSTITIAL_ADS = new HashMap<>();
    /**
     * The queue map is static and shared by every instance, so dequeueAd, enqueueAd and removeAd
     * each hold this lock for their whole lookup and change.
     */
    private static final Object GLOBAL_INTERSTITIAL_ADS_LOCK = new Object();

    /**
     * The zone of this instance's zone load, or null for a bid load; enqueueAd and
     * showInterstitial both key on it.
     */
    private String mZoneId;

    private AppLovinSdk sdk;
    private FadsCustomEventInterstitialListener listener;
    /**
     * The ad this instance will show, set by adReceived for both bid and zone loads and cleared by
     * showInterstitial and onInvalidate; isReady checks only this field.
     */
    private AppLovinAd tokenAd;

    /**
     * Returns the oldest queued ad for the zone, or null when the zone has no queue or an empty
     * one. A bid instance calls this with null, and because enqueueAd is only reached with a
     * non-null zone, that lookup finds no queue.
     */
    private static AppLovinAd dequeueAd(final String zoneIdentifier)
    {
        synchronized ( GLOBAL_INTERSTITIAL_ADS_LOCK )
        {
            final Queue<AppLovinAd> ads = GLOBAL_INTERSTITIAL_ADS.get( zoneIdentifier );

            return ( ads != null && !ads.isEmpty() ) ? ads.poll() : null;
        }
    }

    /**
     * Appends to the zone's FIFO queue, creating the LinkedList the first time a zone is seen; the
     * same ad can end up queued more than once.
     */
    private static void enqueueAd(final AppLovinAd ad, final String zoneIdentifier)
    {
        synchronized ( GLOBAL_INTERSTITIAL_ADS_LOCK )
        {
            Queue<AppLovinAd> ads = GLOBAL_INTERSTITIAL_ADS.get( zoneIdentifier );

            if ( ads == null )
            {
                ads = new LinkedList<>();
                GLOBAL_INTERSTITIAL_ADS.put( zoneIdentifier, ads );
            }

            ads.offer( ad );
        }
    }

    /**
     * Removes the given ad from the zone's queue, if it is there.
     */
    private static void removeAd(final AppLovinAd ad, final String zoneIdentifier)
    {
        synchronized ( GLOBAL_INTERSTITIAL_ADS_LOCK )
        {
            final Queue<AppLovinAd> ads = GLOBAL_INTERSTITIAL_ADS.get( zoneIdentifier );

            if ( ads != null )
            {
                ads.remove( ad );
            }
        }
    }

    @Override
    protected boolean isReady() {
        boolean loaded = tokenAd != null;

        return loaded;
    }

    @Override
    protected void loadInterstitial(final Context context, final FadsCustomEventInterstitialListener listener, final Map<String, Object> localExtras, final Map<String, String> serverExtras)
    {
        this.listener = listener;
        this.localExtras = localExtras;

        // With no server extras there is neither a bid nor a zone to load, so the load fails
        // before any SDK work.
        if ( serverExtras.isEmpty() )
        {
            this.listener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Privacy flags are applied before the SDK is obtained and the ad requested. Consent is
        // set only when GDPR is flagged as applying, and do-not-sell is only ever set to true,
        // never cleared.
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        if (component != null && component.getActivity() != null) {
            if (component.getSettings().getBoolean("fAdsKitSetGDPRisApply")) {
                AppLovinPrivacySettings.setHasUserConsent(component.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), component.getActivity().getApplicationContext());
            }
            if (component.getSettings().getBoolean("isCCPAisOptOut")) {
                AppLovinPrivacySettings.setDoNotSell(true, component.getActivity().getApplicationContext());
            }
            this.sdk = retrieveSdk(context.getApplicationContext());
        }

        // sdk is only assigned when an activity component exists, so on a first load without one,
        // or without a usable SDK key, it is null here and the load fails.
        if ( sdk == null )
        {
            if(this.listener != null){
                this.listener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        sdk.setPluginVersion( AppLovinAdapterConfiguration.APPLOVIN_PLUGIN_VERSION );

        final String bidResponse = serverExtras.get( "adm" );
        if ( !TextUtils.isEmpty(  bidResponse) )
        {
            // This path clears mZoneId, so the received ad is kept only by this instance and is
            // not queued.
            mZoneId = null;
            sdk.getAdService().loadNextAdForAdToken( bidResponse, this );
        }
        else {
            // Example: zone_id "abc" with an ad already queued for "abc" skips the network and
            // calls adReceived directly; with nothing queued it requests zone "abc". An empty zone
            // id takes the generic interstitial request.
            String zoneId = serverExtras.get( ZONE_ID_SERVER_EXTRAS_KEY );
            if ( TextUtils.isEmpty( zoneId ) )
            {
                zoneId = DEFAULT_ZONE;
            }
            this.mZoneId = zoneId;
            // Use an ad already cached for this zone, if there is one
            final AppLovinAd dequeuedAd = dequeueAd( zoneId );
            if ( dequeuedAd != null )
            {
                // adReceived queues this ad again at the tail of the same zone, so it stays shared
                // until some instance shows it.
                adReceived( dequeuedAd );
            }
            else if ( !TextUtils.isEmpty( zoneId ) )
            {
                sdk.getAdService().loadNextAdForZoneId( zoneId, this );
            }
            else
            {
                sdk.getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, this );
            }
        }
    }

    @Override
    public void onInvalidate() {
        this.tokenAd = null;
        // Without a listener, later display and click callbacks do nothing and a late adReceived
        // sends the skip analytics event; the shared queue and sdk are left as they are.
        this.listener = null;
    }

    @Override
    public void showInterstitial() {
        // Prefers this instance's ad and falls back to the shared queue for this instance's zone.
        AppLovinAd result = tokenAd;
        if (result == null){
            result = AppLovinInterstitial.dequeueAd(mZoneId);
        }
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        // Showing needs an ad, an SDK from an earlier load and a live activity to host the dialog;
        // if any is missing, SHOW_FAILED is reported and nothing is shown.
        if (result == null || sdk == null || component == null || component.getActivity() == null) {
            if(listener != null){
                this.listener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
            return;
        }
        // The ad leaves the shared queue before display, so no other instance on the same zone can
        // dequeue and show it again.
        this.tokenAd = null;
        AppLovinInterstitial.removeAd(result, mZoneId);
        final AppLovinInterstitialAdDialog inter = AppLovinInterstitialAd.create(sdk, component.getActivity());
        inter.setAdDisplayListener( AppLovinInterstitial.this );
        inter.setAdClickListener( AppLovinInterstitial.this );
        inter.setAdVideoPlaybackListener( AppLovinInterstitial.this );
        inter.showAndRender(result);
    }

    @Override
    protected String getCreativeId() {
        // No creative id or revenue is reported by this adapter; both getters return null.
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }
    // AppLovinAdLoadListener Methods

    @Override
    public void adReceived(final AppLovinAd ad)
    {
        // Every ad received for a zone is both kept here and queued; showing it removes it from
        // the queue.
        this.tokenAd = ad;
        if ( mZoneId != null )
        {
            AppLovinInterstitial.enqueueAd( ad, mZoneId);
        }
        // Notify the listener on the main thread
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (listener != null) {
                        listener.onInterstitialLoaded();
                    } else {
                        // No listener means this instance was invalidated. A zone ad stays queued
                        // and the skip is recorded.
                        AnalyticsEvents.Companion.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
                    }
                } catch (Throwable th)
                {
                    // Any exception thrown by the listener or by the analytics call is caught and
                    // logged, so it does not escape the runnable.
                    FadsLogger.Companion.log(ADAPTER_NAME +" %s ", " onInterstitialLoaded");

                }
            }
        });
    }

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        // Notify the listener on the main thread
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // After invalidation the failure is dropped with no log and no analytics
                    // event.
                    if(listener != null){
                        listener.onInterstitialFailed(LogMessages.INTERNAL_ERROR);
                        FadsLogger.Companion.log( LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), errorCode);
                    }

                } catch (Throwable th )
                {
                    FadsLogger.Companion.log(getAdNetworkId() + "Unable to notify listener of failure to receive ad", th);
                }
            }
        } );
    }

    // AppLovinAdDisplayListener, AppLovinAdClickListener and AppLovinAdVideoPlaybackListener Methods

    @Override
    public void adDisplayed(final AppLovinAd ad)
    {
        // One display event is reported to the listener as both shown and impression, in that
        // order.
        if(listener != null){
            listener.onInterstitialShown();
            listener.onInterstitialImpression();
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        if(listener != null)
            listener.onInterstitialDismissed();
    }

    @Override
    public void adClicked(final AppLovinAd ad) {
        if(listener != null){
            listener.onInterstitialClicked();
        }
    }


    @Override
    public void videoPlaybackBegan(final AppLovinAd ad) {

    }

    @Override
    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {

    }

    /**
     * Used only in failure log text; for a bid load it returns null.
     */
    private String getAdNetworkId()
    {
        return mZoneId;
    }

    // Helper Methods

    private static AppLovinSdk retrieveSdk(final Context context )
    {
        // The SDK key in the app manifest is preferred; otherwise the key held by
        // AppLovinAdapterConfiguration is used, and null is returned when that is empty too.
        if ( !AppLovinAdapterConfiguration.androidManifestContainsValidSdkKey(context) )
        {
            final String sdkKey = AppLovinAdapterConfiguration.getSdkKey();

            return !TextUtils.isEmpty( sdkKey ) ? AppLovinSdk.getInstance( sdkKey, new AppLovinSdkSettings(), context ) : null;
        }
        return AppLovinSdk.getInstance( context );
    }

    private static void runOnUiThread(final Runnable runnable)
    {
        // On the main thread the runnable runs inline, so the listener hears of the load before
        // adReceived returns; elsewhere it is queued on the main looper.
        if ( Looper.myLooper() == Looper.getMainLooper() )
        {
            runnable.run();
        }
        else
        {
            UI_HANDLER.post( runnable );
        }
    }
}
