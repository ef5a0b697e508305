/*
 * Starts the Ogury SDK with the application context only when the asset key is non-empty,
 * returning true in that case and false, without starting, for a null or empty key.
 */
package com.almedex.fadskit.sdk.ads.ogury;

import android.content.Context;
import android.text.TextUtils;

import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

/**
 * Wrapper for Ogury sdk start method
 */
@SuppressWarnings("ALL")
class OguryCustomWrapper {

    public OguryCustomWrapper() {
    }

    public static boolean start(Context context, String oguryAssetKey) {
        if (!TextUtils.isEmpty(oguryAssetKey)) {
            Ogury.start(new OguryConfiguration.Builder(context.getApplicationContext(), oguryAssetKey).build());
            return true;
        } else {
            return false;
        }
    }
}
