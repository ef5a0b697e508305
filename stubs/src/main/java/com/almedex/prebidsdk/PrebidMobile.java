/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK:
 * keeps the settings that are read back.
 */
package com.almedex.prebidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PrebidMobile {
    private static volatile String accountId = "";
    private static volatile Host host = Host.CUSTOM;
    private static volatile Context applicationContext;
    private static volatile List<ExternalUserId> externalUserIds = new ArrayList<>();

    private PrebidMobile() {
    }

    public static void setPrebidServerAccountId(String id) {
        accountId = id == null ? "" : id;
    }

    public static String getPrebidServerAccountId() {
        return accountId;
    }

    public static void setPrebidServerHost(Host serverHost) {
        host = serverHost;
    }

    public static Host getPrebidServerHost() {
        return host;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * This method and setShareGeoLocation ignore their argument in this stub, unlike the Prebid
     * SDK, which keeps the setting for its bid requests.
     */
    public static void setPbsDebug(boolean debug) {
    }

    public static void setShareGeoLocation(boolean share) {
    }

    public static void setExternalUserIds(List<ExternalUserId> ids) {
        externalUserIds = new ArrayList<>(ids);
    }

    public static List<ExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }
}
