/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.core.repository;

public final class AdRequestParams {
    private final String ubUniqueId;

    private AdRequestParams(String ubUniqueId) {
        this.ubUniqueId = ubUniqueId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String ubUniqueId;

        public Builder setUBUniqueId(String ubUniqueId) {
            this.ubUniqueId = ubUniqueId;
            return this;
        }

        public AdRequestParams build() {
            return new AdRequestParams(ubUniqueId);
        }
    }
}
