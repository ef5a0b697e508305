/*
 * Entry point for the consent flow. Each public call is posted to a handler on the main looper, so
 * consent setup and delegate registration run on the main thread in the order they were posted.
 * The first initialize call builds a ConsentRequestHandler over the consent component for the
 * given activity and keeps it in shared static state. Each initialize call then records the app
 * version and asks that requester for consent.
 */
package com.almedex.fadskit.sdk.cmp.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.almedex.fadskit.ads.SdkState;
import com.almedex.fadskit.banner.util.ValueListener;
import com.almedex.fadskit.sdk.api.FAdsKitConsentDelegate;
import com.almedex.fadskit.sdk.cmp.ConsentRequestHandler;
import com.almedex.fadskit.sdk.cmp.ConsentRequester;
import com.almedex.fadskit.sdk.cmp.activity.ConsentComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FadsKitCmpWrapper {

    /**
     * Created by the first posted initialize call and reused afterwards, so an activity passed to
     * a later initialize call does not replace it.
     */
    protected static volatile ConsentRequester fadsKitSDK = null;
    protected static volatile Handler handler = null;
    protected static volatile FadsKitCmpWrapper fdsWrapper = null;

    protected FadsKitCmpWrapper() {
    }

    /**
     * Creates the main-looper handler on first use and caches it, so every posted action goes
     * through the same handler.
     */
    private static Handler handlerInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected static void initWrapperClass() {
        if (fdsWrapper == null) {
            fdsWrapper = new FadsKitCmpWrapper();
        }
    }

    protected static void runOnUiThread(final Function0<Unit> action) {
        if (handlerInstance() != null) {
            handlerInstance().post(action::invoke);
            FadsLogger.Companion.log(LogMessages.ACTIVITY_IS_OK.getText());
        } else {
            FadsLogger.Companion.log(LogMessages.ACTIVITY_IS_NULL.getText());
        }
    }

    /**
     * Runs the listener right away with the requester, or does nothing while no initialize call
     * has yet run on the main thread.
     */
    protected static void safeCallSDK(final ValueListener<ConsentRequester> valueListener) {
        if (fadsKitSDK != null) {
            valueListener.onValue(fadsKitSDK);
        }
    }

    /**
     * Requests the consent from the user.
     * The work is posted to the main thread; the consent component is created on the first call.
     */
    public static void FAdsKitConsentInitialize(final Activity activity, final String appVersion) {
        runOnUiThread(() -> {
            if (fadsKitSDK == null) {
                initWrapperClass();
                fadsKitSDK = new ConsentRequestHandler(ConsentComponent.shared.getOrCreate(activity));
            }
            SdkState.setAppVersion(appVersion);
            safeCallSDK(requester -> requester.requestConsent(appVersion));
            return Unit.INSTANCE;
        });
    }

    /**
     * Delegate of callbacks from the consent component.
     * @param delegate - callback listener
     */
    public static void FAdsKitConsentSetDelegate(final FAdsKitConsentDelegate delegate) {
        runOnUiThread(() -> {
            SdkState.setConsentDelegate(delegate);
            return Unit.INSTANCE;
        });
    }
}
