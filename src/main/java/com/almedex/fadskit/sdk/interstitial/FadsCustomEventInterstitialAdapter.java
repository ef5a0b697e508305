/*
 * Adapts one custom interstitial, created by the factory from a class name, to the ad state store.
 * The listener it builds turns each ad callback into an InterstitialState pushed to the store,
 * plus a log line. setServiceLocator must run before loading: every callback except
 * leave-application checks the store, and loadInterstitial reports a failure without it. Atomic
 * flags, shared by every listener instance, keep bidding results, the load, a failure and the
 * impression from being stored twice. Dismiss and expire clear the loaded flag, so a reload is
 * reported again.
 */
package com.almedex.fadskit.sdk.interstitial;

import com.almedex.fadskit.banner.util.AdStateStore;
import com.almedex.fadskit.device.ActivityHolder;
import com.almedex.fadskit.sdk.factories.FadsCustomEventInterstitialFactory;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.models.InterstitialState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a custom interstitial and forwards its events to the service locator.
 */
public class FadsCustomEventInterstitialAdapter {

    //Name of custom class to instantiate
    private String className = "";
    /**
     * Set by the first load callback and cleared on dismiss or expire. It gates showInterstitial,
     * interstitialLoadedStateLoaded and the failure callback.
     */
    private final AtomicBoolean isInterstitialLoaded = new AtomicBoolean();
    /**
     * Set on the first stored failure and never cleared afterwards, so at most one FAILED state
     * reaches the store per adapter.
     */
    private final AtomicBoolean isInterstitialFailed = new AtomicBoolean(false);
    private FadsCustomEventInterstitial customEventInterstitial;
    private Map<String, String> serverExtras = new TreeMap<>();
    private Map<String, Object> localExtras = new HashMap<>();
    /**
     * Target of every state update. It stays null until setServiceLocator is called, and while it
     * is null the callbacks change no state.
     */
    private volatile AdStateStore fadsKitServiceLocator = null;
    /**
     * Only a weak reference is handed to the ad. currentListener holds the strong one, so get()
     * does not return null after garbage collection while the adapter is alive.
     */
    private volatile WeakReference<FadsCustomEventInterstitial.FadsCustomEventInterstitialListener> fadsCustomEventInterstitialListener = null;
    private volatile FadsCustomEventInterstitial.FadsCustomEventInterstitialListener currentListener = null;
    final private AtomicBoolean isInterBiddingError = new AtomicBoolean(false);
    final private AtomicBoolean isInterBiddingLoaded = new AtomicBoolean(false);
    /**
     * Never cleared after construction, so only the first impression is pushed to the store.
     */
    final private AtomicBoolean isImpressionReceived = new AtomicBoolean(false);


    public FadsCustomEventInterstitialAdapter(final String className, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        this.className = className;
        // Server extras are copied into a TreeMap, so later changes to the caller's map are not
        // seen and the extras log in key order. Local extras keep the caller's map as given.
        this.serverExtras = new TreeMap<>(serverExtras);
        this.localExtras = localExtras;
        try {
            isInterstitialLoaded.set(false);
            isInterstitialFailed.set(false);
            isInterBiddingLoaded.set(false);
            isInterBiddingError.set(false);
            isImpressionReceived.set(false);
            // The listener is built before the factory call, so it exists even if creating the ad
            // throws.
            currentListener = fadsCustomEventInterstitial();
            fadsCustomEventInterstitialListener = new WeakReference<>(currentListener);
            customEventInterstitial = FadsCustomEventInterstitialFactory.create(className);
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_TRY_TO_CREATE_ADAPTER.getText(), className, serverExtras.toString());
        } catch (Throwable e) {
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_ADAPTER_FAILED.getText(), className, serverExtras.toString(), e);
        }
    }

    private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener fadsCustomEventInterstitial() {
        return new FadsCustomEventInterstitial.FadsCustomEventInterstitialListener() {
            @Override
            public void onBiddingError(final LogMessages logMessages, final String errorMessage) {
                // Only the first bidding error becomes a BIDDING state carrying the error, but the
                // log line is written for every call.
                if (fadsKitServiceLocator != null && !isInterBiddingError.get()) {
                    isInterBiddingError.set(true);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.BIDDING, className, logMessages, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), className, errorMessage, localExtras.toString(), serverExtras.toString());
            }

            @Override
            public void onBiddingLoaded(final BiddingDataModel biddingDataModel) {
                // Only the first bidding result is stored, carrying the bidding model. Later
                // results are dropped without a log line.
                if (fadsKitServiceLocator != null && !isInterBiddingLoaded.get()) {
                    isInterBiddingLoaded.set(true);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(biddingDataModel, InterstitialLoadingState.BIDDING, className, null, null, null));
                    FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_OK.getText(), className, biddingDataModel, localExtras.toString(), serverExtras.toString());
                }
            }

            @Override
            public void onInterstitialLoaded() {
                // Revenue and creative id are read from the ad at load time and carried in the
                // LOADED state. Both stay null if the ad reference has been cleared.
                if (fadsKitServiceLocator != null && !isInterstitialLoaded.get()) {
                    isInterstitialLoaded.set(true);
                    String currentRevenue = null;
                    String currentCreativeId = null;
                    if (customEventInterstitial != null) {
                        currentRevenue = customEventInterstitial.getRevenue();
                        currentCreativeId = customEventInterstitial.getCreativeId();
                    }

                    isInterstitialLoaded.set(true);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.LOADED, className, null, currentRevenue, currentCreativeId));
                    FadsLogger.Companion.log(LogMessages.INTERSTITIAL_REQUEST_SUCCESS.getText(), className, currentRevenue, currentCreativeId, serverExtras.toString());
                }
                FadsLogger.Companion.log(LogMessages.CURRENT_INTERSTITIAL_STATE.getText(), InterstitialLoadingState.LOADED, className);
            }

            @Override
            public void onInterstitialFailed(final LogMessages logMessages) {
                // A failure after a successful load, or a second failure, is not stored, so a
                // loaded ad is not reported to the store as failed. The log still records each
                // call.
                if (fadsKitServiceLocator != null && !isInterstitialFailed.get() && !isInterstitialLoaded.get()) {
                    isInterstitialFailed.set(true);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.FAILED, className, logMessages, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_REQUEST_FAILED.getText(), className, serverExtras.toString(), logMessages.getText());
            }

            @Override
            public void onInterstitialShown() {
                if (fadsKitServiceLocator != null) {
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.SHOWN, className, null, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_SHOWN.getText(), className, serverExtras.toString());
            }

            @Override
            public void onInterstitialClicked() {
                if (fadsKitServiceLocator != null) {
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.CLICKED, className, null, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_CLICKED.getText(), className, serverExtras.toString());
            }

            @Override
            public void onLeaveApplication() {

            }

            @Override
            public void onInterstitialDismissed() {
                if (fadsKitServiceLocator != null) {
                    // Clearing the loaded flag blocks showInterstitial and lets the next load
                    // callback be stored again.
                    isInterstitialLoaded.set(false);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.DISMISSED, className, null, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_DISMISSED.getText(), className, localExtras.toString(), serverExtras.toString(), fadsKitServiceLocator);
            }

            @Override
            public void onInterstitialExpired() {
                if (fadsKitServiceLocator != null) {
                    isInterstitialLoaded.set(false);
                    fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.EXPIRED, className, null, null, null));
                }
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_EXPIRED.getText(), className, serverExtras.toString());
            }

            @Override
            public void onInterstitialImpression() {
                if (fadsKitServiceLocator != null) {
                    if (!isImpressionReceived.get()) {
                        isImpressionReceived.set(true);
                        fadsKitServiceLocator.setInterstitialLoadingState(new InterstitialState(null, InterstitialLoadingState.IMPRESSION, className, null, null, null));
                    }
                    FadsLogger.Companion.log(LogMessages.INTERSTITIAL_IMPRESSION.getText(), className, serverExtras.toString());
                }
            }
        };
    }

    /**
     * Method setups listener for lifecycle events
     */
    public void addLifeCycleManager() {
        // The lifecycle listener goes to the store only when both the store and the ad exist.
        // Exceptions from the ad or the store are logged, not thrown.
        try {
            if (fadsKitServiceLocator != null) {
                if (customEventInterstitial != null) {
                    fadsKitServiceLocator.enqueuePendingItem(customEventInterstitial.getLifecycleListener());
                }
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.LIFECYCLE_LISTENER_STATE_IS.getText(), e.getLocalizedMessage());
        }
    }

    public FadsCustomEventInterstitial customEventInterstitial() {
        return customEventInterstitial;
    }

    /**
     * True only when a load was reported and not yet dismissed or expired, and the ad itself
     * reports ready. An invalidated adapter gives false.
     */
    public boolean interstitialLoadedStateLoaded() {
        if (isInterstitialLoaded.get() && customEventInterstitial != null) {
            return customEventInterstitial.isReady();
        }
        return false;
    }

    public void loadBidding() {
        try {
            // Each call builds a fresh listener. The once-only flags live on the adapter, so
            // results already stored through an earlier listener are still suppressed.
            currentListener = fadsCustomEventInterstitial();
            fadsCustomEventInterstitialListener = new WeakReference<>(currentListener);
            if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
                // If the factory produced no ad, this call throws and ends in the catch below,
                // which only logs.
                customEventInterstitial.loadBidding(fadsCustomEventInterstitialListener.get(), localExtras, serverExtras);
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_REQUEST_TO_LOAD_BIDDING.getText(), className, localExtras, serverExtras);
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR.getText(), className, serverExtras, e.getLocalizedMessage());
        }
    }

    /**
     * @param activityWeakReference - reference to activity to pass through the current activity reference
     */
    public void loadInterstitial(final ActivityHolder activityWeakReference) {
        try {
            // Loading needs both a store and a live activity. Otherwise the failure goes through
            // the listener, which records a FAILED state only when the store is set and the
            // activity alone is missing.
            if (fadsKitServiceLocator != null && activityWeakReference.getActivity() != null) {
                if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
                    customEventInterstitial.loadInterstitial(activityWeakReference.getActivity(), fadsCustomEventInterstitialListener.get(), localExtras, serverExtras);
                }
            } else {
                if (fadsCustomEventInterstitialListener != null && fadsCustomEventInterstitialListener.get() != null) {
                    fadsCustomEventInterstitialListener.get().onInterstitialFailed(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR);
                }
            }
            // Logged in both branches, including when the request was turned into a failure.
            FadsLogger.Companion.log(LogMessages.INTERSTITIAL_REQUEST_TO_LOAD.getText(), className, serverExtras.toString());
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.INTERNAL_ERROR.getText(), className, e.getLocalizedMessage(), serverExtras.toString());
            // Exceptions from the ad, including a null ad, are reported as INTERNAL_ERROR through
            // the strongly held listener. They pass through the same once-only failure gate.
            if (currentListener != null) {
                currentListener.onInterstitialFailed(LogMessages.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Informs the network about the loss of the bid.
     *
     * @param biddingDataModel - current bidding model.
     */
    public void notifyBidderLoss(final BiddingDataModel biddingDataModel) {
        try {
            // The ad's own loss notification takes priority when the ad holds a bid; otherwise the
            // model's bid is notified (an ad that only bid, or none after onInvalidate).
            if (customEventInterstitial != null && customEventInterstitial.biddingDataModel() != null) {
                customEventInterstitial.notifyBidderLoss();
            } else if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
                biddingDataModel.getBidWithNotification().notifyLoss();
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.getText(), className, e.getLocalizedMessage());
        }
    }

    /**
     * Informs the network about the win of the bid.
     *
     * @param biddingDataModel - current bidding model.
     */
    public void notifyBidderWin(final BiddingDataModel biddingDataModel) {
        // Unlike the loss notification, this call is not wrapped in try, so a runtime exception
        // from the ad reaches the caller. A null ad makes it a no-op.
        if (customEventInterstitial != null) {
            customEventInterstitial.notifyBidderWin(biddingDataModel);
        }
    }

    public void onInvalidate() {
        if (customEventInterstitial != null) {
            try {
                customEventInterstitial.onInvalidate();
                // The reference is dropped only after onInvalidate succeeds. After that, show and
                // win notification do nothing and readiness is false. If onInvalidate throws, the
                // ad is kept and the error is only logged.
                customEventInterstitial = null;
                FadsLogger.Companion.log(LogMessages.ON_INVALIDATE_OK.getText(), className, serverExtras);
            } catch (Exception e) {
                FadsLogger.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(), className, serverExtras);
            }
        }
    }

    public void onInvalidateBidding() {
        try {
            if (customEventInterstitial != null) {
                // Unlike onInvalidate, this keeps the ad reference after bidding is invalidated.
                customEventInterstitial.onInvalidateBidding();
                FadsLogger.Companion.log(LogMessages.ON_INVALIDATE_BIDDING_OK.getText(), className, serverExtras);
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(), className, serverExtras);
        }
    }

    public void setServiceLocator(final AdStateStore fadsKitServiceLocator) {
        this.fadsKitServiceLocator = fadsKitServiceLocator;
        // Registering the lifecycle listener here ties it to store assignment, and each call
        // passes it to the newly set store.
        addLifeCycleManager();
    }

    /**
     * Shows the custom interstitial.
     */
    public void showInterstitial() {
        // Requires only the loaded flag, not isReady. Errors from showing are logged without a
        // failure callback, so the store sees no state change.
        if (isInterstitialLoaded.get() && customEventInterstitial != null) {
            try {
                customEventInterstitial.showInterstitial();
                FadsLogger.Companion.log(LogMessages.INTERSTITIAL_CLICK_TO_SHOW.getText(), className, serverExtras.toString());
            } catch (Exception e) {
                FadsLogger.Companion.log(LogMessages.INTERNAL_ERROR.getText(), className, serverExtras.toString(), e.getLocalizedMessage());
            }
        }
    }
}
