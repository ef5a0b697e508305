/*
 * Bridges native Android screens and a Unity scene, held as one process-wide instance created by
 * initialize. On construction it looks up UnityPlayer.UnitySendMessage by reflection.
 * ShowInternalBrowser starts NativeHelperActivity with the privacy-settings action code. When that
 * flow ends, NativeHelperActivity calls getInstance().onPrivacySettingsResult, which sends "true"
 * or "false" to the Unity object named by _listenerName. initialize must therefore run before the
 * browser is shown.
 */
package com.mivovel.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public class FUtilsProxy {

    private static String TAG = "FUtilsProxy";

    private static FUtilsProxy instance = null;

    private Activity _activity;
    private String _listenerName;
    private boolean _isDebug;

    /**
     * Static and shared by every instance. It stays null if the reflective lookup failed, and then
     * each send fails inside the try in UnitySendMessage and is only printed.
     */
    private static Method _unitySendMessage;

    private final String PRIVACY_SETTINGS_METHOD_NAME = "OnPrivacySettingsStateUpdated"; // calls from phone to Unity

    public FUtilsProxy(final String listenerName, Activity activity, boolean id) {
        _listenerName = listenerName;
        _activity = activity;
        _isDebug = id;

        InitUnitySendMessageMethod();
    }

    /**
     * A second call returns the existing instance and discards the new listener name, activity and
     * debug flag.
     */
    public static FUtilsProxy initialize(final String listenerName, Activity activity, boolean id) {
        if (instance != null) {
            Log.e(TAG, "FUtilsProxy already initialized");
            return instance;
        }

        instance = new FUtilsProxy(listenerName, activity, id);

        return instance;
    }

    private void UnitySendMessage(String action, String message) {
        try {
            // The receiver is null because UnitySendMessage is static; the arguments are the
            // target object name, the method name and a string payload.
            _unitySendMessage.invoke(null, _listenerName, action, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NativeHelperActivity.CheckIntention reads these extras, and it forwards the url, scope and
     * debug flag to InternalBrowserActivity.
     */
    public void ShowInternalBrowser(String url, String scope) {
        final Intent intent = new Intent(_activity, NativeHelperActivity.class);
        intent.putExtra(NativeHelperActivity.ACTION_CODE_TAG, NativeHelperActivity.PRIVACY_SETTINGS); // action to show web view
        intent.putExtra(NativeHelperActivity.SCOPE_TAG, scope); // host allowed to load inside the web view
        intent.putExtra(NativeHelperActivity.URL_TAG, url); // url to load to web view
        intent.putExtra(NativeHelperActivity.IS_DEBUG_TAG, _isDebug);

        _activity.startActivity(intent);
    }

    private void InitUnitySendMessageMethod() {

        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            _unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            if (_unitySendMessage != null) {
                Log.i(TAG, "Unity method initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until initialize has been called.
     */
    public static FUtilsProxy getInstance() {
        return instance;
    }

    public void onPrivacySettingsResult(boolean optOut) {
        Log.i(TAG, "onPrivacySettingsResult: " + optOut);

        // The flag goes to Unity as text because UnitySendMessage only carries strings.
        final String result =  optOut ? "true" : "false";
        UnitySendMessage(PRIVACY_SETTINGS_METHOD_NAME, result);
    }

}
