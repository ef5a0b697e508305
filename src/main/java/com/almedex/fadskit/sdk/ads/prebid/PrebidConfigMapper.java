/*
 * Converts org.json configuration data and simple delimited strings into String-keyed maps.
 * transformToBidders walks a "bidders" array and flattens each entry's params with toMap. toMap,
 * toList and fromJson call one another recursively, so nested objects and arrays become maps and
 * lists, which toMap then turns into strings with String.valueOf. stringToHashMap separately
 * parses comma-separated "key:value" text and never returns null.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import com.almedex.fadskit.sdk.logs.FadsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrebidConfigMapper {

    protected PrebidConfigMapper() {
        //static methods
    }

    public static final String KEY_BIDDERS = "bidders";
    public static final String KEY_BIDDERS_NAME = "name";
    public static final String KEY_BIDDERS_PARAMS = "params";

    /**
     * <p>Transforms a config object with a "bidders" array of {"name": ..., "params": {...}} entries
     * into a map from bidder name to its params.</p>
     *
     * @param configMap Input Structure with settings Data
     * @return the bidders map, or null if there is no "bidders" key or parsing fails
     */
    private static HashMap<String, HashMap<String, String>> transformToBidders(JSONObject configMap) {
        try {
            HashMap<String, HashMap<String, String>> result = new HashMap<>();
            JSONArray bidders;

            // Without a "bidders" key the method returns null rather than an empty map; an empty
            // array gives an empty map.
            if (configMap.has(KEY_BIDDERS)) {
                bidders = configMap.getJSONArray(KEY_BIDDERS);
                for (int i = 0; i < bidders.length(); i++) {
                    JSONObject currentObject = bidders.getJSONObject(i);

                    // Entries without "name" are skipped. An entry with a name but no "params"
                    // object makes getJSONObject throw, so the whole result becomes null. For
                    // duplicate names the later entry wins.
                    if (currentObject.has(KEY_BIDDERS_NAME)) {
                        result.put(currentObject.getString(KEY_BIDDERS_NAME),
                                toMap(currentObject.getJSONObject(KEY_BIDDERS_PARAMS)));
                    }
                }
                return result;
            }
        } catch (Exception e) {
            FadsLogger.Companion.log("Error parsing transformToBidders: " + e.getMessage());
        }
        return null;
    }

    private static Object fromJson(Object json) throws JSONException {
        // JSONObject.NULL becomes Java null, which toMap then stores as the string "null".
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * <p>Split string with comma-separated key:value pairs, to HashMap<> object</p>
     *
     * @param mapString - String element, may be null.
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> stringToHashMap(String mapString) {
        HashMap<String, String> result = new HashMap<>();

        try {
            String[] s = new String[0];

            if (mapString != null) {
                // A null input leaves the empty array, so the result is an empty map.
                s = mapString.split(",");
            }

            for (String it : s) {
                String[] keyValue = it.split(":");
                if (keyValue.length > 1) {
                    result.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
        } catch (Exception e) {
            FadsLogger.Companion.log("Error parsing stringToHasMap: " + e.getMessage());
        }
        return result;
    }

    private static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Nested values are stringified: {"p":{"q":1}} maps p to "{q=1}" by HashMap.toString,
            // and the array [1,2] becomes "[1, 2]".
            map.put(key, String.valueOf(fromJson(object.get(key))));
        }

        return map;
    }
}
