/*
 * Stand-in for the Pangle SDK, not the real SDK.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Starts the SDK; false when the config has no app id. */
    public static boolean init(Context context, TTAdConfig config) {
        return config != null && !TextUtils.isEmpty(config.appId);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
