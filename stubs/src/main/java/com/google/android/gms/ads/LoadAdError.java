/*
 * Stand-in for Google Mobile Ads, not the real SDK.
 */
package com.google.android.gms.ads;

/**
 * Stands alone here; Google Mobile Ads' LoadAdError extends AdError.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "LoadAdError{" + code + ", " + message + "}";
    }
}
