/*
 * Acts as a relay between FUtilsProxy and InternalBrowserActivity. FUtilsProxy starts it with an
 * action code. For PRIVACY_SETTINGS it copies the url, scope and debug flag, adds a fixed color
 * and starts InternalBrowserActivity for a result. When that result arrives, the opt-out flag goes
 * to the FUtilsProxy singleton and this activity finishes. Any other action code finishes it at
 * once.
 */
package com.mivovel.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class NativeHelperActivity extends Activity {

    /**
     * Extra keys shared by FUtilsProxy, this activity and InternalBrowserActivity, so all three
     * must use these constants.
     */
    public static final String ACTION_CODE_TAG = "actionCode";
    public static final String URL_TAG = "url";
    public static final String SCOPE_TAG = "scope";
    public static final String OPT_OUT_TAG = "isOptOut";
    public static final String COLOR_TAG = "color";
    public static final String IS_DEBUG_TAG = "iiDebug";

    /**
     * Serves both as the action code in the extras and as the request code for
     * startActivityForResult.
     */
    public static final int PRIVACY_SETTINGS = 10057;

    private Bundle intentInputExtra = null;
    private static final String TAG = "NativeHelperActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "OnCreate");
        CheckIntention();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i(TAG, "OnNewIntent");
        // getIntent is not updated here with setIntent, so CheckIntention reads the extras of the
        // intent that first started this activity.
        CheckIntention();
    }

    private void CheckIntention() {

        Log.i(TAG, "CheckIntention");

        final Bundle extra = getIntent().getExtras();
        intentInputExtra = extra;
        // With no extras it returns without finishing, so this activity stays open.
        if (extra == null) {
            Log.i(TAG, "CheckIntention: no intent found");
            return;
        }

        // getInt yields 0 when the key is absent, which falls to the default branch and finishes.
        final int actionCode = extra.getInt(ACTION_CODE_TAG);

        Log.i(TAG, "CheckIntention: action " + actionCode);

        switch (actionCode) {
            case PRIVACY_SETTINGS:
                ShowInternalBrowser();
                break;

            default:
                finish();
                break;
        }
    }

    private void ShowInternalBrowser() {

        Log.i(TAG, "ShowInternalBrowser");

        final String url = intentInputExtra.getString(URL_TAG);
        final String scope = intentInputExtra.getString(SCOPE_TAG);
        final boolean isDebug = intentInputExtra.getBoolean(IS_DEBUG_TAG);

        final Intent intent = new Intent(this, InternalBrowserActivity.class);
        intent.putExtra(URL_TAG, url);   //url_string
        intent.putExtra(SCOPE_TAG, scope); // string
        intent.putExtra(COLOR_TAG, Color.argb(80, 255, 255, 255));
        intent.putExtra(IS_DEBUG_TAG, isDebug);

        startActivityForResult(intent, PRIVACY_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: requestCode:" + requestCode + " resultCode: " + resultCode);

        // data is null when the browser closed through the button, back or an error, since none of
        // those call setResult; Unity is then not told anything. Either way this activity
        // finishes.
        if (requestCode == PRIVACY_SETTINGS && data != null) {
            final boolean isOptOut = data.getBooleanExtra(OPT_OUT_TAG, false);

            // Relies on FUtilsProxy.initialize having run, because getInstance returns null before
            // that.
            final FUtilsProxy proxy = FUtilsProxy.getInstance();

            proxy.onPrivacySettingsResult(isOptOut);
        }

        finish();
    }
}
