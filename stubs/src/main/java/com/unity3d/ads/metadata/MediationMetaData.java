/*
 * Stand-in for the Unity Ads SDK, not the real SDK.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MediationMetaData {
    private static final Map<String, Object> COMMITTED = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MediationMetaData(Context context) {
    }

    public void setOrdinal(int ordinal) {
        values.put("ordinal", ordinal);
    }

    /**
     * Keeps values in memory only; Unity Ads persists them.
     */
    public void commit() {
        synchronized (COMMITTED) {
            COMMITTED.putAll(values);
        }
    }
}
