/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 * A demand request (keywords cleared first if asked; answered on the main looper) checks host,
 * account and config id, then puts the winning bid into the keywords: hb_bidder (the first
 * network of the custom params, else "prebid") and hb_price.
 */
package com.almedex.prebidsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public abstract class AdUnit {
    public static final double BID_PRICE = 1.0;
    private final String configId;

    AdUnit(String configId) {
        this.configId = configId;
    }

    public void fetchDemand(final HashMap<String, String> keywords, final JSONObject customParams,
                            boolean clearKeywords, final OnCompleteListener listener) {
        if (clearKeywords) {
            keywords.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResultCode code = ResultCode.SUCCESS;
                if (TextUtils.isEmpty(PrebidMobile.getPrebidServerHost().getHostUrl())) {
                    code = ResultCode.INVALID_HOST_URL;
                } else if (TextUtils.isEmpty(PrebidMobile.getPrebidServerAccountId())) {
                    code = ResultCode.INVALID_ACCOUNT_ID;
                } else if (TextUtils.isEmpty(configId)) {
                    code = ResultCode.INVALID_CONFIG_ID;
                }
                if (code == ResultCode.SUCCESS) {
                    Iterator<String> networks = customParams == null ? null : customParams.keys();
                    keywords.put("hb_bidder", networks != null && networks.hasNext() ? networks.next() : "prebid");
                    keywords.put("hb_price", String.format(Locale.US, "%.2f", BID_PRICE));
                }
                if (listener != null) {
                    listener.onComplete(code);
                }
            }
        });
    }
}
