/*
 * Stand-in for the Verizon Ads SDK, not the real SDK.
 */
package com.verizon.ads;

import android.app.Application;
import android.text.TextUtils;

public final class VASAds {
    private static final ActivityStateManager ACTIVITY_STATE_MANAGER = new ActivityStateManager();
    private static String siteId;
    private static boolean locationEnabled;

    private VASAds() {
    }

    /** Starts the SDK for the site; false (and not started) when the site id is empty. */
    public static boolean initialize(Application application, String site) {
        if (TextUtils.isEmpty(site)) return false;
        siteId = site;
        return true;
    }

    public static boolean isInitialized() {
        return siteId != null;
    }

    public static ActivityStateManager getActivityStateManager() {
        return ACTIVITY_STATE_MANAGER;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }
}
