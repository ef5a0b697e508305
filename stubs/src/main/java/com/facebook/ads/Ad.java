/*
 * Stand-in for Facebook Audience Network, not the real SDK.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
