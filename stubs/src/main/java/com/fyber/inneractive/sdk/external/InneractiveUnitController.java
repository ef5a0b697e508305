/*
 * Stand-in for the Fyber (Inneractive) SDK, not the real SDK.
 */
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot spot;
}
