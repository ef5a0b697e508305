/*
 * Starts the ad network adapters and keeps their results for later queries. initialize stores both
 * listeners, builds a NetworkAdapterInitializer with this manager as its listener, and posts the
 * initializer's run onto the scheduler's serial queue. Adapter results come back through
 * onAdapterInitialized, which records the adapter's canonical name. The full instance map comes
 * back through onInitialized, which merges it into adapterInstances and notifies the ready
 * callback. isAdapterInitialized and getBiddingToken only read those two collections, so they
 * return false or null until the results arrive. A second initialize call replaces both listeners.
 */
package com.almedex.fadskit.adapters;

import android.content.Context;

import com.almedex.fadskit.banner.util.AdScheduler;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

public class AdapterManager implements AdaptersReadyListener {

    /**
     * Canonical class names of ready adapters, filled by onAdapterInitialized and
     * addInitializedAdapters. It is a synchronized wrapper because callbacks write it while the
     * public methods read it.
     */
    private final Set<String> initializedAdapters = Collections.synchronizedSet(new HashSet<>());
    /**
     * Adapter instances by key. The first instance stored for a key is kept and later ones for the
     * same key are ignored.
     */
    private final Map<String, NetworkAdapterConfiguration> adapterInstances = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set to null after the first onInitialized, so the ready callback fires at most once per
     * initialize call.
     */
    private AdaptersReadyCallback initListener;
    private AdapterStateListener adapterListener;

    public AdapterManager() {
    }

    public void initialize(Context context, AdScheduler scheduler, Set<String> adapters,
                           Map<String, Map<String, String>> mediationInfo,
                           AdaptersReadyCallback listener,
                           AdapterStateListener adapterStateListener) {
        initListener = listener;
        adapterListener = adapterStateListener;
        FadsLogger.Companion.log(LogMessages.GLOBAL_ADAPTER_CONFIGURATION.getText(),
                adapters, mediationInfo);
        NetworkAdapterInitializer adapterInitializer = new NetworkAdapterInitializer(context,
                scheduler, adapters, mediationInfo, this);
        runInitialization(scheduler, adapterInitializer);
    }

    private void runInitialization(AdScheduler scheduler, NetworkAdapterInitializer adapterInitializer) {
        try {
            if (scheduler != null) {
                // Initialization runs later on the scheduler's serial queue, not on the caller's
                // thread. With a null scheduler nothing runs and no listener is ever called; only
                // an error is logged.
                scheduler.postSerial(() ->
                        initializeWithConfig(adapterInitializer));
            } else {
                FadsLogger.Companion.log(LogMessages.ADAPTER_INITIALIZATION_ERROR.getText(),
                        adapterInitializer.toString());
            }
        } catch (Exception e) {
            // Any exception thrown while posting is logged and swallowed, so initialize never
            // throws for this step.
            FadsLogger.Companion.log(LogMessages.ADAPTER_INITIALIZATION_ERROR.getText(),
                    e.getLocalizedMessage());
        }
    }

    /**
     * Returns Unit to match the Kotlin function types that postSerial and the initializer expect.
     */
    private static Unit initializeWithConfig(NetworkAdapterInitializer init) {
        // The initializer receives notifyInitialized as its callback and supplies the listener and
        // the instance map it produced.
        init.initialize(AdapterManager::notifyInitialized);
        return Unit.INSTANCE;
    }

    private static Unit notifyInitialized(AdaptersReadyListener listener,
                                          Map<String, NetworkAdapterConfiguration> adapters) {
        listener.onInitialized(adapters);
        return Unit.INSTANCE;
    }

    public synchronized boolean isAdapterInitialized(String adapter) {
        FadsLogger.Companion.log(LogMessages.ADAPTER_INITIALIZED_ALREADY.getText(),
                adapter, initializedAdapters.contains(adapter));
        return initializedAdapters.contains(adapter);
    }

    public synchronized String getBiddingToken(Context context, String key) {
        String token = null;
        try {
            // Returns null when context is null, when the key has not been stored yet (before
            // onInitialized), or when getBidding throws.
            if (context != null && adapterInstances.containsKey(key)) {
                token = adapterInstances.get(key).getBidding(context);
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.REFRESH_TOKEN_ERROR_MAIN_ADAPTER.getText(),
                    e.getLocalizedMessage());
        }
        return token;
    }

    @Override
    public void onAdapterInitialized(Class<? extends NetworkAdapterConfiguration> clazz,
                                     String error) {
        // The adapter is recorded only while a state listener is set, and it is recorded whatever
        // the error value. So an adapter that reports an error still counts as initialized in
        // isAdapterInitialized.
        if (adapterListener != null) {
            String adapter = clazz.getCanonicalName();
            initializedAdapters.add(adapter);
            adapterListener.onAdapterInitialized(clazz, error);
        }
        FadsLogger.Companion.log(LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText(),
                clazz, error);
    }

    @Override
    public void onInitialized(Map<String, NetworkAdapterConfiguration> instances) {
        try {
            // The listener is read into a local first. On a later call it is null, so that call
            // only logs an error.
            AdaptersReadyCallback listener = this.initListener;
            if (instances != null) {
                // Example: stored {A}, incoming {A2 under key A, B} gives stored {A, B}, but the
                // ready callback still receives the incoming map unchanged.
                for (String key : instances.keySet()) {
                    if (!adapterInstances.containsKey(key)) {
                        adapterInstances.put(key, instances.get(key));
                    }
                }
            }
            if (listener != null) {
                listener.onAdaptersReady(instances);
                // the init listener is notified only once
                this.initListener = null;
            } else {
                FadsLogger.Companion.log(LogMessages.SDK_INITIALIZATION_LISTENER_ERROR.getText());
            }
        } catch (Exception e) {
            FadsLogger.Companion.log(LogMessages.SDK_INITIALIZATION_LISTENER_ERROR.getText(),
                    e.getLocalizedMessage());
        }
    }

    /**
     * Marks names as initialized without any state listener involved. A null set makes addAll
     * throw.
     */
    public void addInitializedAdapters(Set<String> adapters) {
        initializedAdapters.addAll(adapters);
    }
}
