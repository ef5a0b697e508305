/*
 * No-op implementation of ActivityLifecycleCallbacks. Every method body is empty, so a subclass
 * overrides only the events it needs. onResume and onPause keep the interface's throws Exception
 * clause.
 */
package com.almedex.fadskit.device;

import android.app.Activity;

public class ActivityLifecycleAdapter implements ActivityLifecycleCallbacks {

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) throws Exception{
    }

    public void onPause(Activity activity) throws Exception{
    }

    public void onBackPressed(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

}
