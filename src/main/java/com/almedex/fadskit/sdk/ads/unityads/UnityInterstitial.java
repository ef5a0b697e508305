/*
 * Adapts Unity Ads interstitials to the kit's custom interstitial contract. loadInterstitial
 * resolves the placement id through UnityRouter and resets the loaded flag. It then either starts
 * SDK initialization and fails the request, or calls UnityAds.load with mUnityLoadListener, whose
 * success callback sets the flag that isReady reports. showInterstitial commits mediation metadata
 * with a rising ordinal and shows the placement with this object as show listener. The show
 * callbacks forward click, start, completion and failure to the stored kit listener.
 */
package com.almedex.fadskit.sdk.ads.unityads;

import android.app.Activity;
import android.content.Context;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityInterstitial extends FadsCustomEventInterstitial implements IUnityAdsShowListener {

  private Context mContext = null;
  /**
   * Starts as "video" and is passed to UnityRouter as the second argument when resolving the id; a
   * failed load also overwrites it with the failing placement id.
   */
  private String mPlacementId = "video";
  /**
   * True only after a load succeeds while a listener is attached; reset at the start of each load
   * and on invalidate.
   */
  private final AtomicBoolean isLoaded = new AtomicBoolean();
  /**
   * Counts shows over the adapter's lifetime and is pre-incremented, so the first show sends
   * ordinal 1 and the third sends 3; onInvalidate does not reset it.
   */
  private int impressionOrdinal;
  private Map<String, Object> localExtras = null;

  private FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener;

  @Override
  protected boolean isReady() {
    return isLoaded.get();
  }

  private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
    @Override
    public void onUnityAdsAdLoaded(String placementId) {
      // After invalidate the ad is not marked loaded; a skip-cached analytics event is sent with
      // the network id parsed from the saved local extras.
      if (fadsCustomEventInterstitialListener != null) {
        isLoaded.set(true);
        fadsCustomEventInterstitialListener.onInterstitialLoaded();
        FadsLogger.Companion.log(LogMessages.LOAD_SUCCESS.getText() + ADAPTER_NAME);
      } else {
        AnalyticsEvents.Companion.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
      }
    }

    @Override
    public void onUnityAdsFailedToLoad(
        String placementId, UnityAds.UnityAdsLoadError error, String message) {
      // Keeps the placement id reported by the SDK, which a later show will use.
      mPlacementId = placementId;
      FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), message);
      if (fadsCustomEventInterstitialListener != null) {
        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
      }
    }
  };

  @Override
  protected void loadInterstitial(
      Context context,
      FadsCustomEventInterstitialListener customEventInterstitialListener,
      Map<String, Object> localExtras,
      Map<String, String> serverExtras) {
    this.localExtras = localExtras;
    mContext = context;
    mPlacementId = UnityRouter.placementIdForServerExtras(serverExtras, mPlacementId);

    fadsCustomEventInterstitialListener = customEventInterstitialListener;
    // Cleared before loading so isReady stays false until this request's load succeeds.
    isLoaded.set(false);

    if (!UnityAds.isInitialized()) {
      // The initialization result is only logged; neither callback retries the load.
      UnityRouter.initUnityAds(serverExtras, context, new IUnityAdsInitializationListener() {
        @Override
        public void onInitializationComplete() {
          FadsLogger.Companion.log(ADAPTER_NAME + "Unity Ads successfully initialized.");
        }

        @Override
        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
          if (s != null) {
            FadsLogger.Companion.log(ADAPTER_NAME + "Unity Ads failed to initialize " + "initialize with message: " + s);
          }
        }
      });
      // Whether the request fails here depends only on a listener being present; with a null
      // listener the code goes on to call load on the uninitialized SDK.
      if (fadsCustomEventInterstitialListener != null) {
        FadsLogger.Companion.log(ADAPTER_NAME + " Unity Ads adapter failed to request "
            + "interstitial ad, Unity Ads is not initialized yet. Failing this ad "
            + "request and calling Unity Ads initialization, so it would be "
            + "available for an upcoming ad request");
        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        return;
      }
    }
    // Runs unless this request was reported as failed just above.
    UnityAds.load(mPlacementId, mUnityLoadListener);
  }

  @Override
  protected void onInvalidate() {
    fadsCustomEventInterstitialListener = null;
    isLoaded.set(false);
    mContext = null;
  }

  @Override
  public void onUnityAdsShowClick(String placementId) {
    if (fadsCustomEventInterstitialListener != null) {
      fadsCustomEventInterstitialListener.onInterstitialClicked();
    }
  }

  @Override
  public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
    // Every completion state, skipped or completed, is reported as a dismissal.
    if (fadsCustomEventInterstitialListener != null) {
      fadsCustomEventInterstitialListener.onInterstitialDismissed();
    }
  }

  @Override
  public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
    if (fadsCustomEventInterstitialListener != null) {
      // Unity show errors are translated to the kit's LogMessages values by
      // UnityRouter.UnityAdsUtils.getErrorCode.
      LogMessages logMessages = UnityRouter.UnityAdsUtils.getErrorCode(error);
      fadsCustomEventInterstitialListener.onInterstitialFailed(logMessages);
    }
  }

  @Override
  public void onUnityAdsShowStart(String placementId) {
    if (fadsCustomEventInterstitialListener != null) {
      fadsCustomEventInterstitialListener.onInterstitialShown();
      // A show start reports both shown and impression, in that order.
      fadsCustomEventInterstitialListener.onInterstitialImpression();
    }
  }

  @Override
  protected void showInterstitial() {
    // UnityAds.show needs an Activity; an application or other non-Activity Context reports a
    // configuration failure instead.
    if (mContext != null && mContext instanceof Activity) {
      final MediationMetaData mediationMetaData = new MediationMetaData(mContext);
      mediationMetaData.setOrdinal(++impressionOrdinal);
      // The metadata is committed before show so the ordinal applies to this impression.
      mediationMetaData.commit();
      UnityAds.show((Activity) mContext, mPlacementId, this);
    } else {
      FadsLogger.Companion.log(ADAPTER_NAME + " Failed to show Unity interstitial as the context calling it is null, or is not an Activity");
      if (fadsCustomEventInterstitialListener != null) {
        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
      }
    }
  }

  @Override
  protected String getRevenue() {
    return null;
  }

  @Override
  protected String getCreativeId() {
    return null;
  }

  /**
   * Used as a prefix in this adapter's log messages.
   */
  private static final String ADAPTER_NAME = "UnityInterstitial";
}
