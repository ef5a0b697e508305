/*
 * Stand-in for Google Mobile Ads, not the real SDK: a request with its content URL and the
 * extras bundles per network adapter.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String contentUrl;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        private String contentUrl;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Bundles given for the same adapter are merged. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            Bundle bundle = networkExtras.get(adapterClass);
            if (bundle == null) {
                networkExtras.put(adapterClass, new Bundle(extras));
            } else {
                bundle.putAll(extras);
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
