/*
 * Stand-in for the Verizon Ads SDK, not the real SDK.
 */
package com.verizon.ads;

public class ErrorInfo {
    private final String description;

    public ErrorInfo(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
