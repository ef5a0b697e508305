/*
 * Adapts ironSource demand-only interstitials to the kit's interstitial custom event. A load
 * checks for an Activity context, picks the instance id, registers this object as the SDK's
 * interstitial listener and requests an ad, and the SDK answers through the listener methods
 * below. Ready, opened, closed and clicked events are posted to a main-thread handler created
 * during load. Load and show failures are forwarded directly, with codes mapped by
 * IronSourceAdapterConfiguration.getErrorCode. onInvalidate clears the listener, readiness flag
 * and context and unregisters from the SDK; after that, events are dropped, or a ready ad is
 * recorded as an analytics skip.
 */
package com.almedex.fadskit.sdk.ads.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.almedex.fadskit.analytics.AnalyticsEvents;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.banner.util.JsonUtils;
import com.almedex.fadskit.banner.util.NetworkIdReader;
import com.almedex.fadskit.device.ActivityLifecycleAdapter;
import com.almedex.fadskit.device.ActivityLifecycleCallbacks;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class IronSourceInterstitial extends FadsCustomEventInterstitial implements ISDemandOnlyInterstitialListener {

    private final String ADAPTER_NAME = IronSourceInterstitial.class.getSimpleName();

    /**
     * Null until a load and again after onInvalidate; every SDK callback checks it before use.
     */
    private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener;

    /**
     * Used when the config has no non-empty instanceId, and kept across loads.
     */
    private String mInstanceId = "0";
    private Map<String, Object> localExtras = null;
    /**
     * Set true only by the ready callback, and reset by each load and by onInvalidate; being
     * atomic, a write from the main thread is visible to isReady on any thread.
     */
    private final AtomicBoolean isInterstitialReady = new AtomicBoolean(false);
    /**
     * Created by each load; while it is null, the ready, opened, closed and clicked events are
     * never posted.
     */
    private Handler sHandler;
    /**
     * Held so the private load can cast it to an Activity; cleared by onInvalidate.
     */
    private Context context;

    /**
     * Forwards the host activity's resume and pause to ironSource; onInvalidate nulls this, so
     * getLifecycleListener returns null afterwards.
     */
    private ActivityLifecycleCallbacks fadsKitLifecycleListener = new ActivityLifecycleAdapter() {
        @Override
        public void onResume(Activity activity) throws Exception {
            IronSource.onResume(activity);
        }

        @Override
        public void onPause(Activity activity) throws Exception {
            IronSource.onPause(activity);
        }
    };

    @Override
    protected ActivityLifecycleCallbacks getLifecycleListener() {
        return fadsKitLifecycleListener;
    }

    protected String getAdNetworkId() {
        return mInstanceId;
    }

    @Override
    protected boolean isReady() {
        // True if either the SDK's global interstitial readiness or this adapter's own flag is
        // set.
        return IronSource.isInterstitialReady() || isInterstitialReady.get();
    }

    @Override
    protected void loadInterstitial(Context context,
                                    final FadsCustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> networkConfigMap) {
        this.context = context;
        // Reset first so an ad that became ready on an earlier load does not make this load look
        // ready.
        isInterstitialReady.set(false);
        this.localExtras = localExtras;
        FadsKitComponent component = FadsKitComponent.Companion.getComponent();
        if (component != null && component.getActivity() != null) {
            // Consent is set only when an activity exists and both the GDPR-applies and consented
            // flags are true.
            if (component.getSettings().getBoolean("fAdsKitSetGDPRisApply") && component.getSettings().getBoolean("fAdsKitSetGDPRisConsented")) {
                IronSource.setConsent(true);
            }
        }

        try {
            fadsCustomEventInterstitialListener = customEventInterstitialListener;
            // Bound to the main looper so the posted callbacks run the listener methods on the
            // main thread.
            sHandler = new Handler(Looper.getMainLooper());
            // The SDK load casts the context to an Activity, so any other context fails at once
            // with ACTIVITY_IS_NULL.
            if (!(context instanceof Activity)) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ACTIVITY_IS_NULL);
            } else {
                // A null or empty instanceId keeps the current id, for example "0" on the first
                // load.
                if (networkConfigMap.get("instanceId") != null && !TextUtils.isEmpty(networkConfigMap.get("instanceId"))) {
                    mInstanceId = networkConfigMap.get("instanceId");
                }

                // Registered before the load so this object receives the result.
                IronSource.setISDemandOnlyInterstitialListener(this);
                loadInterstitial(mInstanceId);
            }
        } catch (Exception ex) {
            FadsLogger.Companion.log(ADAPTER_NAME + ex.getLocalizedMessage());
            // Any exception during setup becomes an INTERNAL_ERROR failure.
            customEventInterstitialListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        FadsLogger.Companion.log(getAdNetworkId(), LogMessages.SHOW_ATTEMPTED, ADAPTER_NAME);
        // Showing requires a listener from a load that has not been invalidated; otherwise
        // SHOW_FAILED is logged and reported if a listener exists.
        if (mInstanceId != null && fadsCustomEventInterstitialListener != null) {
            // The outcome arrives later through onInterstitialAdOpened or
            // onInterstitialAdShowFailed.
            IronSource.showISDemandOnlyInterstitial(mInstanceId);
        } else {
            if (fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
            FadsLogger.Companion.log(LogMessages.SHOW_FAILED.getText(), ADAPTER_NAME, mInstanceId);
        }


    }

    @Override
    protected void onInvalidate() {
        fadsCustomEventInterstitialListener = null;
        fadsKitLifecycleListener = null;
        isInterstitialReady.set(false);
        context = null;
        // Unregisters this object from the SDK inside JsonUtils.runSafely.
        JsonUtils.runSafely(new Function0<Object>() {
            @Override
            public Object invoke() {
                IronSource.removeInterstitialListener();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onInterstitialAdReady(final String instanceId) {
        // The handler is read once, so the null check and the post use the same instance.
        Handler handler = this.sHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    FadsLogger.Companion.log(instanceId, LogMessages.LOAD_SUCCESS, IronSourceInterstitial.this.ADAPTER_NAME);
                    if (fadsCustomEventInterstitialListener != null) {
                        // The flag is set only while a listener exists, so a ready event after
                        // onInvalidate cannot make isReady true through it.
                        IronSourceInterstitial.this.isInterstitialReady.set(true);
                        IronSourceInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialLoaded();
                    } else {
                        AnalyticsEvents.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial", NetworkIdReader.parseLiidNetworkId(localExtras), null);
                    }
                }
            });
        }

    }

    @Override
    public void onInterstitialAdLoadFailed(final String instanceId, IronSourceError ironSourceError) {
        // Failures are forwarded on the calling thread rather than through the handler.
        if (this.fadsCustomEventInterstitialListener != null) {
            this.fadsCustomEventInterstitialListener.onInterstitialFailed(IronSourceAdapterConfiguration.getErrorCode(ironSourceError));
        }
    }

    @Override
    public void onInterstitialAdOpened(final String instanceId) {
        if (this.sHandler != null) {
            this.sHandler.post(new Runnable() {
                public final void run() {
                    FadsLogger.Companion.log(instanceId, LogMessages.SHOW_SUCCESS, IronSourceInterstitial.this.ADAPTER_NAME);
                    if (fadsCustomEventInterstitialListener != null) {
                        // Shown is reported before impression, and both are reported for one open.
                        IronSourceInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialShown();
                        IronSourceInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialImpression();
                    }
                }
            });
        }

    }

    @Override
    public void onInterstitialAdClosed(final String instanceId) {
        if (this.sHandler != null) {
            this.sHandler.post(new Runnable() {
                public final void run() {
                    FadsLogger.Companion.log(instanceId + IronSourceInterstitial.this.ADAPTER_NAME, "ironSource interstitial ad has been dismissed");
                    if (fadsCustomEventInterstitialListener != null) {
                        IronSourceInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialDismissed();
                    }
                }
            });
        }

    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        if (this.fadsCustomEventInterstitialListener != null) {
            // A show failure goes through onInterstitialFailed, and the SDK message is logged
            // under the load-failed text.
            this.fadsCustomEventInterstitialListener.onInterstitialFailed(IronSourceAdapterConfiguration.getErrorCode(ironSourceError));

        }
        if (ironSourceError != null) {
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdClicked(final String instanceId) {
        if (this.sHandler != null) {
            this.sHandler.post(new Runnable() {
                public final void run() {
                    FadsLogger.Companion.log(instanceId, LogMessages.CLICKED, IronSourceInterstitial.this.ADAPTER_NAME);
                    if (fadsCustomEventInterstitialListener != null) {
                        IronSourceInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialClicked();
                    }
                }
            });
        }

    }

    private void loadInterstitial(String instanceId) {
        mInstanceId = instanceId;
        // The public load sets context just before calling this, so there the request is made.
        if (context != null) {
            IronSource.loadISDemandOnlyInterstitial((Activity) context, instanceId);
        }
    }

    @Override
    protected String getCreativeId() {
        // Creative id and revenue are not supplied by this adapter; both return null.
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }
}
