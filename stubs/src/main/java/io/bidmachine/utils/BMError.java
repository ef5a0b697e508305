/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.utils;

public class BMError {
    private final String message;

    public BMError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
