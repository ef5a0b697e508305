/*
 * Stand-in for the MoPub SDK, not the real SDK: initialisation and the consent manager.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {
    private static volatile boolean initialized;
    private static volatile PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static void initializeSdk(Context context, final SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (context == null || TextUtils.isEmpty(configuration.getAdUnitId())) {
            throw new IllegalArgumentException("context and ad unit id are required");
        }
        // This stub does no setup beyond creating the consent manager, while the real SDK
        // initialises its networks before calling back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (MoPub.class) {
                    if (personalInfoManager == null) {
                        personalInfoManager = new PersonalInfoManager();
                    }
                }
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** Null until the SDK is initialised. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
