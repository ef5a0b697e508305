package com.almedex.fadskit.sdk.ads.prebid;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.adapters.AdapterStateListener;
import com.almedex.fadskit.adapters.NetworkAdapterBase;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.prebidsdk.ExternalUserId;
import com.almedex.prebidsdk.Host;
import com.almedex.prebidsdk.PrebidMobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PrebidAdapterConfiguration extends NetworkAdapterBase {

    public static final String KEY_PRE_BID = "prebid";
    public static final String KEY_BIDDING_PROD = "https://prebid-server.example/openrtb2/auction";
    public static final String KEY_BID_ACC_ID = "accountId";
    public static final String KEY_BID_TEST_MODE = "isTest";

    public static final List<String> mimesType = Collections.singletonList("video/mp4");

    /**
     * <p>There are two cases,  the first is a manual setting, the second is getting it from FadsKit settings.
     * {@param params} may include "user_id_client" for the manual setting.</p>
     */
    private static void setUpExternalUserId(Map<String, String> params) {
        // An explicit "user_id_client" entry wins even when its value is empty; the FadsKit
        // settings are read only when that key is absent, and "" is used when no component
        // instance is set.
        String userId = params.containsKey("user_id_client")
                ? params.get("user_id_client")
                : FadsKitComponent.Companion.getInstanceIfSet() != null
                ? FadsKitComponent.Companion.getInstanceIfSet().getSettings().getUserId()
                : "";

        // No external id is registered for an empty or null id, so any ids set earlier stay in
        // place.
        if (!TextUtils.isEmpty(userId)) {
            List<ExternalUserId> externalUserIdList = new ArrayList<>();
            externalUserIdList.add(new ExternalUserId("extern", userId, null, null));
            // Only the one id with source "extern" is registered.
            PrebidMobile.setExternalUserIds(externalUserIdList);
        } else {
            FadsLogger.Companion.log("Error PrebidMobile, user_id");
        }
    }

    /**
     * <p>Setting up Prebid accounts. {@param params} should include "accountId" and may include "isTest".</p>
     */
    private static void setUpPrebidAccounts(Map<String, String> params) {
        try {
            if (params.containsKey(KEY_BID_ACC_ID)) {
                PrebidMobile.setPrebidServerAccountId(params.get(KEY_BID_ACC_ID));
            } else {
                FadsLogger.Companion.log("Error PrebidMobile setUpPrebidAccounts : " + params);
            }

            if (params.containsKey(KEY_BID_TEST_MODE)) {
                // A non-numeric value throws here and is only logged, but the account id set above
                // stays applied. "1" enables PBS debug and any other number disables it.
                int testMode = Integer.parseInt(params.get(KEY_BID_TEST_MODE));
                PrebidMobile.setPbsDebug(testMode == 1);
                FadsLogger.Companion.log("PrebidMobile set up PrebidMobile setPbsDebug: ok");
            }
        } catch (Exception e){
            FadsLogger.Companion.log("Error setUpPrebidAccounts : "+e.getMessage());
        }
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> params, AdapterStateListener adapterStateListener) {
        try {
            // The host URL has to be set before the host is passed to setPrebidServerHost below.
            Host hostEndPoint = Host.CUSTOM;
            hostEndPoint.setHostUrl(KEY_BIDDING_PROD);

            PrebidMobile.setApplicationContext(context);

            if (params.containsKey("geo")) {
                // A non-numeric "geo" throws into the outer catch. The server host, user id and
                // accounts are then never set, and the listener gets the error result.
                int geo = Integer.parseInt(params.get("geo"));
                PrebidMobile.setShareGeoLocation(geo == 1);
            }

            PrebidMobile.setPrebidServerHost(hostEndPoint);
            setUpExternalUserId(params);
            // Accounts are set after the host and the user id. Failures inside this call are
            // logged there and do not stop the success callback.
            setUpPrebidAccounts(params);

            // Success is reported only when nothing above threw. On failure the listener gets the
            // error result.
            adapterStateListener.onAdapterInitialized(getClass(), LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        } catch (Exception e) {
            FadsLogger.Companion.log("Error init : " + e.getMessage());
            adapterStateListener.onAdapterInitialized(getClass(), LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
        }
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        return null;
    }
}
