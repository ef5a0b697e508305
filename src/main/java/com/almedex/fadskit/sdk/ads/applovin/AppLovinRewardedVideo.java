/*
 * Loads and shows AppLovin rewarded videos for fadskit mediation and reports progress to a
 * FadsRewardedVideoListener held through a weak reference. checkAndInitializeSdk applies the GDPR
 * and CCPA settings and, once per instance, checks that an SDK can be obtained.
 * loadWithSdkInitialized then chooses a bid load from the "adm" extra or a zone preload. Each zone
 * key maps to one AppLovinIncentivizedInterstitial in a static map shared by every instance, so
 * instances on the same zone share one preloaded ad. Playback callbacks record whether the video
 * was fully watched and the verified reward amount, which adHidden turns into completion and close
 * events.
 */
package com.almedex.fadskit.sdk.ads.applovin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppLovinRewardedVideo extends FadsCustomEventRewardedVideo
        implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener {

    private static final String ADAPTER_NAME = "AppLovinRewardedVideo";


    private static final String ZONE_ID_SERVER_EXTRAS_KEY = "zone_id";
    private static final String DEFAULT_ZONE = "";
    /**
     * Map key for bid loads; like the empty default zone it builds an incentivized interstitial
     * without a zone, but under its own map entry.
     */
    private static final String DEFAULT_TOKEN_ZONE = "token";

    /**
     * Set once checkAndInitializeSdk has obtained an SDK; from then on that method returns false
     * without checking again.
     */
    private boolean initialized;
    private String serverExtrasZoneId = DEFAULT_ZONE;
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    private Map<String, Object> localExtras = null;
    private String rewardType = null;
    private String rewardAmount = null;
    /**
     * One incentivized interstitial per zone key, created on first use and reused by later
     * instances for that zone; entries are never removed.
     */
    private static final Map<String, AppLovinIncentivizedInterstitial> GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS = new HashMap<>();
    /**
     * Reset to false at each show and set by videoPlaybackEnded; adHidden reads it to decide
     * whether to report completion.
     */
    private boolean fullyWatched;
    /**
     * True once a bid load starts; hasVideoAvailable then checks tokenAd instead of the zone
     * preload, and onInvalidate does not reset it.
     */
    private boolean isTokenEvent;
    /**
     * Bid ad handed to show; for zone loads it stays null when passed to show.
     */
    private AppLovinAd tokenAd;
    /**
     * Per instance, so each load's listener serves only its own adapter. Being weak, it can be
     * cleared at any time, which is why get() is checked before use.
     */
    private WeakReference<FadsRewardedVideoListener> listener = null;



    // Adapter Methods

    private static AppLovinIncentivizedInterstitial createIncentivizedInterstitialAd(final String zoneId, final AppLovinSdk sdk)
    {
        AppLovinIncentivizedInterstitial zoneIncent;

        // Example: zone "abc" gets an interstitial bound to "abc", built once and then reused; ""
        // and "token" each get their own interstitial built without a zone.
        if ( GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.containsKey( zoneId ) )
        {
            zoneIncent = GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.get( zoneId );
        }
        else
        {
            if ( DEFAULT_ZONE.equals( zoneId ) || DEFAULT_TOKEN_ZONE.equals( zoneId ) )
            {
                zoneIncent = AppLovinIncentivizedInterstitial.create( sdk );
            }
            else
            {
                zoneIncent = AppLovinIncentivizedInterstitial.create( zoneId, sdk );
            }

            GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.put( zoneId, zoneIncent );
        }

        return zoneIncent;
    }

    @Override
    protected boolean checkAndInitializeSdk(final Activity launcherActivity,
                                            final Map<String, Object> localExtras,
                                            final Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
        if (component != null && component.getActivity() != null) {
            if (component.getSettings().getBoolean("fAdsKitSetGDPRisApply")) {
                AppLovinPrivacySettings.setHasUserConsent(component.getSettings().getBoolean("fAdsKitSetGDPRisConsented"), component.getActivity().getApplicationContext());
            }
            // Here do-not-sell is applied whether or not GDPR applies.
            if (component.getSettings().getBoolean("isCCPAisOptOut")) {
                AppLovinPrivacySettings.setDoNotSell(true, component.getActivity().getApplicationContext());
            }
        }

        // Only the first successful call does SDK work; later calls still apply the privacy flags
        // but return false.
        if ( !initialized )
        {
            final AppLovinSdk sdk = retrieveSdk( launcherActivity.getApplicationContext() );

            if ( sdk == null )
            {
                // Reached from loadWithSdkInitialized the listener is already set, so a missing
                // SDK is reported here rather than later.
                if(listener != null && listener.get() != null){
                    listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
                }

                return false;
            }

            sdk.setPluginVersion( AppLovinAdapterConfiguration.APPLOVIN_PLUGIN_VERSION );

            initialized = true;

            return true;
        }

        return false;
    }

    @Override
    protected boolean hasVideoAvailable() {
        boolean result = false;
        // A bid load is ready once adReceived has stored its ad; a zone load asks the shared
        // incentivized interstitial whether its preload is ready.
        if (this.isTokenEvent){
            result = tokenAd != null;
        } else if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()){
            result = true;
        }
        return result;
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(Activity launcherActivity,
                                          FadsRewardedVideoListener loadListener,
                                          Map<String, Object> localExtras,
                                          Map<String, String> serverExtras) throws Exception {
        // Set before checkAndInitializeSdk so that a missing SDK can be reported through this
        // load's listener.
        listener = new WeakReference<>(loadListener);
        // The return value is ignored; a missing SDK stops the load below.
        checkAndInitializeSdk( launcherActivity, localExtras, serverExtras );

        if ( serverExtras.isEmpty() && listener.get() != null )
        {
            listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            return;
        }
        boolean useTokenEvent = false;
        String zoneId;
        final String bidResponse = serverExtras.get( "adm" );
        // A non-empty "adm" bid response wins over any zone_id in the same extras.
        if ( !TextUtils.isEmpty(  bidResponse) )
        {
            zoneId = DEFAULT_TOKEN_ZONE;
            useTokenEvent = true;

        }
        else {
            zoneId = serverExtras.get(ZONE_ID_SERVER_EXTRAS_KEY);
            this.serverExtrasZoneId = zoneId;
            if (TextUtils.isEmpty(zoneId)) {
                zoneId = DEFAULT_ZONE;
            }
        }
        final AppLovinSdk sdk = retrieveSdk( launcherActivity.getApplicationContext() );
        if ( sdk == null )
        {
            // When not initialized, checkAndInitializeSdk has already reported this failure.
            if ( initialized && listener.get() != null )
            {
                listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
            return;
        }
        // For a zone already used by another instance this returns that same object, so preload
        // and readiness reflect the shared ad.
        incentivizedInterstitial = createIncentivizedInterstitialAd( zoneId, sdk  );

        // Support Token Events
        if ( useTokenEvent && (sdk != null) )
        {
            this.isTokenEvent = true;
            // The bid ad comes back through adReceived as tokenAd; the incentivized interstitial
            // is still created because showVideo presents the ad through it.
            sdk.getAdService().loadNextAdForAdToken( bidResponse, this );
        }
        // Default Full-Screen Ad
        else
        {
            // Preload reports back through adReceived or failedToReceiveAd on this instance.
            incentivizedInterstitial.preload(this );
        }
    }

    @Override
    protected void onInvalidate() {
        // Clears this instance's listener. isTokenEvent and tokenAd are kept.
        listener = null;
        rewardType = null;
        rewardAmount = null;
        // With the interstitial reference gone, showVideo reports a playback error until the next
        // load; the shared map entry remains.
        incentivizedInterstitial = null;
    }

    @Override
    protected void showVideo() {
        // Readiness and an interstitial reference are both required; with no activity available
        // nothing is shown and no listener callback fires.
        if(hasVideoAvailable() && incentivizedInterstitial != null){
            this.fullyWatched = false;
            final FadsKitComponent component = FadsKitComponent.Companion.getActivity();
            if (component != null && component.getActivity() != null) {
                FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_SHOW_VIEW.getText(), isTokenEvent, ADAPTER_NAME);
                // This instance is passed as reward, video, display and click listener, so every
                // playback callback lands in the methods below.
                incentivizedInterstitial.show(tokenAd, component.getActivity(), this, this, this, this);
            }
        } else if(listener != null && listener.get() != null){
            listener.get().onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);
        }
        FadsLogger.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName() ,listener);
    }

    @Override
    protected String getRewardAmount() {
        return rewardAmount;
    }

    @Override
    protected String getRewardType() {
        return rewardType;
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    public void adReceived(final AppLovinAd ad)
    {
        // Only bid loads keep the ad; a zone ad stays inside the shared incentivized interstitial.
        if(this.isTokenEvent){
            this.tokenAd = ad;
        }

        try {

                // A listener set to null by onInvalidate or cleared by garbage collection makes
                // this call throw, and the catch then sends a skipped-cache analytics event and
                // logs it.
                listener.get().onRewardedVideoLoadSuccess();

            FadsLogger.Companion.log( LogMessages.REWARDED_CACHED.getText(), this.getClass().getName(), listener);
        } catch (Exception e) {
            AnalyticsEvents.Companion.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
            FadsLogger.Companion.log(LogMessages.INTERNAL_ERROR.getText(), this.getClass().getName(), e.getLocalizedMessage(), " adReceived");

        }
    }

    // AppLovinAdLoadListener Methods

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), errorCode);
        try {
            // A null or cleared listener throws here, and the catch only logs it.
            listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_STATE_LOADING_ERROR);
        } catch ( Throwable th )
        {
            FadsLogger.Companion.log(LogMessages.INTERNAL_ERROR.getText(), this.getClass().getName(), th, " failedToReceiveAd");
        }
    }
    // AppLovinAdVideoPlaybackListener Methods

    @Override
    public void videoPlaybackBegan(final AppLovinAd ad)
    {
        FadsLogger.Companion.log(ADAPTER_NAME + " Interstitial video playback began");
    }

    @Override
    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched)
    {
        // adHidden reads this value; a video that was not fully watched leaves it false, so no
        // completion is reported.
        this.fullyWatched = fullyWatched;

        FadsLogger.Companion.log(ADAPTER_NAME + "Interstitial video playback ended at playback percent: ", percentViewed);
    }

    // AppLovinAdClickListener Methods
    @Override
    public void adClicked(final AppLovinAd ad)
    {
        if(listener != null && listener.get() != null){
            listener.get().onRewardedVideoClicked();
            FadsLogger.Companion.log(ADAPTER_NAME + " %s %s", ad.getZoneId(), LogMessages.CLICKED.getText());
        }
    }

    // AppLovinAdRewardListener Methods

    @Override
    public void userRewardVerified(final AppLovinAd ad, final Map response) {
        // The verified reward's amount, as the "amount" entry of the server response.
        rewardAmount = (String) response.get("amount");
    }

    @Override
    public void userOverQuota(final AppLovinAd ad, final Map response) {
        // Over-quota and rejected rewards are only logged; no listener callback fires and
        // rewardAmount keeps whatever it held before.
        FadsLogger.Companion.log(ADAPTER_NAME + " %s", " user has already received the maximum allocated rewards for the day.");
    }

    @Override
    public void userRewardRejected(final AppLovinAd ad, final Map response) {
        FadsLogger.Companion.log(ADAPTER_NAME + " %s", " reward was detected as fraudulent and not awarded.");
    }

    @Override
    public void validationRequestFailed(final AppLovinAd ad, final int errorCode) {
        // A failed reward validation is only logged; the ad has already loaded.
        FadsLogger.Companion.log(ADAPTER_NAME + " %s %s", " reward validation request failed with error code", errorCode);
    }


    // AppLovinAdDisplayListener Methods
    @Override
    public void adDisplayed(final AppLovinAd ad)
    {
        if(listener != null && listener.get() != null){
            listener.get().onRewardedVideoStarted();
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        // Only a fully watched ad reports completion. Every hide reports close.
        if ( fullyWatched )
        {
            // The type is taken from the ad's type label at completion, while the amount is
            // whatever userRewardVerified stored, which is null if it has not run since the last
            // invalidate.
            rewardType = ad.getType().getLabel();
            if(listener != null && listener.get() != null){
                listener.get().onRewardedVideoCompleted();
            }
        }
        if(listener != null && listener.get() != null){
            listener.get().onRewardedVideoClosed();
        }
    }

    @Override
    public void userDeclinedToViewAd(final AppLovinAd ad)
    {
        // A declined view reports only close, never completion.
        FadsLogger.Companion.log(ADAPTER_NAME + " %s User declined to view rewarded video");

        if(listener != null && listener.get() != null){
            listener.get().onRewardedVideoClosed();
        }
    }



    // Helper Methods

    private static AppLovinSdk retrieveSdk(final Context context )
    {
        // Manifest SDK key first, then the key held by AppLovinAdapterConfiguration; null when
        // neither yields a key, which both load paths treat as a failed load.
        if ( !AppLovinAdapterConfiguration.androidManifestContainsValidSdkKey(context) )
        {
            final String sdkKey = AppLovinAdapterConfiguration.getSdkKey();

            return !TextUtils.isEmpty( sdkKey ) ? AppLovinSdk.getInstance( sdkKey, new AppLovinSdkSettings(), context ) : null;
        }
        return AppLovinSdk.getInstance( context);
    }

}
