package com.almedex.fadskit.sdk.ads.unityads;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.sdk.logs.LogMessages;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

/**
 * Reads the Unity Ads keys from the server extras, starts the SDK and maps its errors.
 */
public class UnityRouter {
    private static final String GAME_ID_KEY = "gameId";
    private static final String PLACEMENT_ID_KEY = "placementId";

    /**
     * The "placementId" entry, or the given default when it is missing or empty.
     */
    static String placementIdForServerExtras(Map<String, String> serverExtras, String defaultPlacementId) {
        String placementId = serverExtras == null ? null : serverExtras.get(PLACEMENT_ID_KEY);
        return TextUtils.isEmpty(placementId) ? defaultPlacementId : placementId;
    }

    /**
     * Starts Unity Ads with the "gameId" entry; the SDK reports the result to the listener.
     */
    static void initUnityAds(Map<String, String> serverExtras, Context context, IUnityAdsInitializationListener listener) {
        String gameId = serverExtras == null ? null : serverExtras.get(GAME_ID_KEY);
        UnityAds.initialize(context.getApplicationContext(), gameId, listener);
    }

    static final class UnityAdsUtils {
        private UnityAdsUtils() {
        }

        /**
         * A null error gives INTERNAL_ERROR; errors not listed give SHOW_FAILED.
         */
        static LogMessages getErrorCode(UnityAds.UnityAdsShowError error) {
            if (error == null) {
                return LogMessages.INTERNAL_ERROR;
            }
            switch (error) {
                case NOT_INITIALIZED:
                case INVALID_ARGUMENT:
                    return LogMessages.ADAPTER_CONFIGURATION_ERROR;
                case NO_CONNECTION:
                    return LogMessages.NO_CONNECTION;
                case VIDEO_PLAYER_ERROR:
                    return LogMessages.VIDEO_PLAYBACK_ERROR;
                default:
                    return LogMessages.SHOW_FAILED;
            }
        }
    }
}
