/*
 * Stand-in for the HyprMX SDK, not the real SDK.
 */
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public final class HyprMX implements HyprMXIf {
    public static final HyprMX INSTANCE = new HyprMX();

    private final Map<String, Placement> placements = new HashMap<>();
    private volatile HyprMXState state = HyprMXState.NOT_INITIALIZED;
    private String userId;
    private ConsentStatus consentStatus;

    private HyprMX() {
    }

    public HyprMXState getInitializationState() {
        return state;
    }

    public void initialize(Context context, final String distributorId, String userId, ConsentStatus consentStatus,
                           final HyprMXInitializationListener listener) {
        this.userId = userId;
        this.consentStatus = consentStatus;
        state = HyprMXState.INITIALIZING;
        // Any non-empty distributor id completes here, while the real SDK initializes against its
        // servers and may fail otherwise.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(distributorId)) {
                    state = HyprMXState.INITIALIZATION_FAILED;
                    listener.initializationFailed();
                } else {
                    state = HyprMXState.INITIALIZATION_COMPLETE;
                    listener.initializationComplete();
                }
            }
        });
    }

    public synchronized Placement getPlacement(String name) {
        Placement placement = placements.get(name);
        if (placement == null) {
            placement = new Placement(name);
            placements.put(name, placement);
        }
        return placement;
    }
}
