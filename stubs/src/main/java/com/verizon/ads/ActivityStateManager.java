/*
 * Stand-in for the Verizon Ads SDK, not the real SDK.
 */
package com.verizon.ads;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityStateManager {
    public enum ActivityState { RESUMED, PAUSED }

    private final Map<Activity, ActivityState> states = new WeakHashMap<>();

    public synchronized void setState(Activity activity, ActivityState state) {
        states.put(activity, state);
    }
}
