/*
 * Stand-in for the Vungle SDK, not the real SDK.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
