/*
 * Contract for activity lifecycle events plus back presses, each receiving the Activity involved.
 * Only onResume and onPause may throw checked exceptions, so callers must handle those two.
 */
package com.almedex.fadskit.device;

import android.app.Activity;

public interface ActivityLifecycleCallbacks {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity) throws Exception;

    void onPause(Activity activity) throws Exception;

    void onBackPressed(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

}
