/*
 * Static helpers that move Prebid targeting key-value data between maps and a flat "key:value,"
 * string. handleMoPubKeywordsUpdate turns a targeting map into that string, and
 * PrebidConfigMapper.stringToHashMap can parse it back. setUpBidderWinValue uses that parser to
 * copy the "hb_bidder" value into a config map. setUpBundleCustomTargetingValues copies targeting
 * entries into the same kind of config map.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.text.TextUtils;

import com.almedex.fadskit.sdk.logs.FadsLogger;

import java.util.HashMap;
import java.util.Map;

final class PrebidBiddingUtils {

    /**
     * Upper bound, in characters, on the serialized string; a longer result is logged and null is
     * returned instead.
     */
    public static final int QUERY_STRING_LIMIT = 4000;

    private PrebidBiddingUtils() {
        //static methods
    }

    public static String getHbBidderValue(HashMap<String, String> keywordMap, String keywordName) {
        // Returns null both for a null map and for an absent key, so callers cannot tell these
        // apart from a key that maps to null.
        if (keywordMap != null && keywordMap.containsKey(keywordName)) {
            return keywordMap.get(keywordName);
        }
        return null;
    }

    public synchronized static String handleMoPubKeywordsUpdate(final Map<String, String> customTargetingMap) {
        try {
            if (customTargetingMap != null && !customTargetingMap.keySet().isEmpty()) {
                // Pairs come out in HashMap iteration order, not in the order of the caller's map.
                final HashMap<String, String> linkedHashMap = new HashMap<>();
                for (final String key : customTargetingMap.keySet()) {
                    linkedHashMap.put(key, customTargetingMap.get(key));
                }

                final StringBuilder queryValue = new StringBuilder();
                for (final String key : linkedHashMap.keySet()) {
                    // Each pair ends with a comma, so {a=1, b=2} gives "a:1,b:2," (or "b:2,a:1,");
                    // the trailing comma adds no entry when the string is split back.
                    queryValue.append(key).append(":").append((String) linkedHashMap.get(key)).append(",");
                }

                final String value = queryValue.toString();
                FadsLogger.Companion.log("Error try to handleMoPubKeywordsUpdate: \n" + value);

                // Null or empty input, an exception and an over-limit string all end at the same
                // null return.
                if (value.length() <= QUERY_STRING_LIMIT) {
                    return value;
                } else {
                    FadsLogger.Companion.log("Error QUERY_STRING_LIMIT: \n" + value.length());
                }
            }
        } catch (Exception e) {
            FadsLogger.Companion.log("Error handleMoPubKeywordsUpdate" + e.getLocalizedMessage());
        }
        return null;
    }

    public static void setUpBidderWinValue(String hbBidderValue, HashMap<String, String> configMap) {
        if (!TextUtils.isEmpty(hbBidderValue)) {
            // The value is a "key:value," string; for example "hb_bidder:x,hb_pb:1.5" stores "x"
            // under "bidder". Only a parsed non-empty value is written, so an existing "bidder"
            // entry otherwise stays.
            if (hbBidderValue != null && hbBidderValue.contains("hb_bidder")) {
                HashMap<String, String> mapValues = PrebidConfigMapper.stringToHashMap(hbBidderValue);
                String hbBidder = mapValues.get("hb_bidder");
                if (!TextUtils.isEmpty(hbBidder)) {
                    configMap.put("bidder", hbBidder);
                }
            } else {
                FadsLogger.Companion.log("Error setUpBidderWinValue cannot find hb_bidder: " + hbBidderValue);
            }
        }
    }


    public synchronized static void setUpBundleCustomTargetingValues(Map<String, String> customTargeting, HashMap<String, String> configMap) {
        if (customTargeting != null) {
            try {
                // Existing keys are overwritten; if the loop throws partway, the entries copied so
                // far stay in configMap.
                for (final String key : customTargeting.keySet()) {
                    configMap.put(key, customTargeting.get(key));
                }
            } catch (Exception e) {
                FadsLogger.Companion.log("Error setUpBundleCustomTargetingValues : " + e.getMessage());
            }
        }
    }
}
