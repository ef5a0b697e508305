/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public enum Host {
    CUSTOM;

    private String hostUrl = "";

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }
}
