/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

import java.util.Map;

public class ExternalUserId {
    private final String identifier;

    public ExternalUserId(String source, String identifier, Integer atype, Map<String, Object> ext) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
