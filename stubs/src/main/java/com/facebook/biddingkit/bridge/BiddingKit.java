/*
 * Stand-in for the Facebook Bidding Kit, not the real SDK.
 */
package com.facebook.biddingkit.bridge;

import android.content.Context;

public final class BiddingKit {
    private static volatile Context appContext;

    private BiddingKit() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
