/*
 * Adapts a Smaato rewarded interstitial to the kit's custom rewarded-video contract. A load reads
 * the ad space id from the server extras and asks RewardedInterstitial to load it with an inner
 * EventListener. That listener stores the returned ad and forwards each SDK event to the kit
 * listener kept in a field. Readiness checks and showing both depend on the stored ad being
 * available for presentation. onInvalidate clears the ad, listener and creative id, after which
 * events are no longer forwarded.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.Map;
import java.util.TreeMap;

public class SomaRewardedVideoAdapter
    extends FadsCustomEventRewardedVideo {

  /**
   * Set by each load and cleared on invalidate; every event callback checks it for null before
   * forwarding.
   */
  @Nullable private FadsRewardedVideoListener listener = null;
  /**
   * Assigned only in onAdLoaded, so it is null before the first successful load and after
   * invalidate.
   */
  @Nullable private RewardedInterstitialAd rewardedVideo = null;

  private String adSpaceIdString = "";
  private Map<String, Object> localExtras = null;
  /**
   * Captured only when a reward is granted while a listener is attached, so it stays null for ads
   * that are never rewarded.
   */
  private String creativeId = null;

  @NonNull
  private AdRequestParams buildAdRequestParams(@NonNull final Map<String, Object> searchInfo) {
    final AdRequestParams.Builder builder = AdRequestParams.builder();
    final Object ub_unique_id = searchInfo.get("sma_ub_unique_id");
    if (ub_unique_id instanceof String) {
      builder.setUBUniqueId((String) ub_unique_id);
    }
    return builder.build();
  }

  @Override
  protected String getCreativeId() {
    return creativeId;
  }

  @Override
  protected String getRevenue() {
    return null;
  }

  @Override
  protected String getRewardAmount() {
    return null;
  }

  @Override
  protected String getRewardType() {
    return null;
  }

  @Override
  protected boolean hasVideoAvailable() {
    // Gives the same answer as isReady.
    return rewardedVideo != null && rewardedVideo.isAvailableForPresentation();
  }

  @Override
  protected boolean isReady() {
    if (rewardedVideo != null) {
      return rewardedVideo.isAvailableForPresentation();
    } else {
      return false;
    }
  }

  @Override
  protected void loadWithSdkInitialized(
      @NonNull Activity activity,
      @NonNull FadsRewardedVideoListener listener,
      @NonNull Map<String, Object> localExtras,
      @NonNull Map<String, String> serverExtras
  ) throws Exception {
    try {
      this.localExtras = localExtras;
      this.listener = listener;
      // Server keys are matched case-insensitively
      final Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      map.putAll(serverExtras);
      adSpaceIdString = (String) map.get("adSpaceId");
      // A missing or empty ad space id reports a configuration error instead of starting a load.
      if (TextUtils.isEmpty(adSpaceIdString)) {
        if (listener != null) {
          listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        }
      } else {
        RewardedInterstitial.loadAd(
            adSpaceIdString,
            new RewardedInterstitialEventListener(),
            buildAdRequestParams(map)
        );
      }
    } catch (final Exception ex) {
      if (listener != null) {
        listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
      }
    }
  }

  @Override
  protected void onInvalidate() {
    rewardedVideo = null;
    listener = null;
    creativeId = null;
  }

  @Override
  protected void showVideo() {
    // Showing without an ad that is available for presentation reports a load failure through the
    // listener rather than failing silently.
    if (rewardedVideo != null && rewardedVideo.isAvailableForPresentation()) {
      rewardedVideo.showAd();
    } else {
      if (listener != null) {
        listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
      }
    }
  }

  @Override
  protected boolean checkAndInitializeSdk(
      @NonNull final Activity activity,
      @NonNull final Map<String, Object> localExtras,
      @NonNull final Map<String, String> serverExtras) throws Exception {
    // Performs no initialization and returns false for every input.
    return false;
  }

  private class RewardedInterstitialEventListener implements EventListener {

    @Override
    public final void onAdClicked(@NonNull final RewardedInterstitialAd ad) {
      if (listener != null) {
        listener.onRewardedVideoClicked();
      }
    }

    @Override
    public final void onAdClosed(@NonNull final RewardedInterstitialAd ad) {
      if (listener != null) {
        listener.onRewardedVideoClosed();
      }
    }

    @Override
    public final void onAdError(@NonNull final RewardedInterstitialAd ad, @NonNull final RewardedError error) {
      if (listener != null) {
        listener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
      }
      // The error name is logged whether or not a listener is still attached.
      FadsLogger.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), error.name());
    }

    @Override
    public final void onAdFailedToLoad(@NonNull final RewardedRequestError error) {
      if (listener != null) {
        listener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
      }
    }

    @Override
    public final void onAdLoaded(@NonNull final RewardedInterstitialAd ad) {
      // The ad is stored even after invalidate; with no listener, a skip-cached analytics event is
      // sent instead, carrying the network id parsed from the saved local extras.
      rewardedVideo = ad;
      if (listener != null) {
        listener.onRewardedVideoLoadSuccess();
      } else {
        AnalyticsEvents.Companion.sendEvent("ad_rewarded_skip_cached", "rewarded", NetworkIdReader.parseLiidNetworkId(localExtras), null);
      }
    }

    @Override
    public final void onAdReward(@NonNull final RewardedInterstitialAd ad) {
      if (listener != null) {
        // The creative id is taken at reward time, so getCreativeId returns it only after a
        // completed, rewarded view.
        creativeId = ad.getCreativeId();
        listener.onRewardedVideoCompleted();
      }
    }

    @Override
    public final void onAdStarted(@NonNull final RewardedInterstitialAd ad) {
      if (listener != null) {
        listener.onRewardedVideoStarted();
      }
    }

    @Override
    public final void onAdTTLExpired(@NonNull final RewardedInterstitialAd ad) {
      // Expiry is reported through the load-failure path with AD_IS_EXPIRED.
      if (listener != null) {
        listener.onRewardedVideoLoadFailure(LogMessages.AD_IS_EXPIRED);
      }
    }
  }
}
