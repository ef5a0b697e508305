/*
 * Stand-in for Facebook Audience Network, not the real SDK: one bidder token per process.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public final class BidderTokenProvider {
    private static final String TOKEN = UUID.randomUUID().toString();

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        return TOKEN;
    }
}
