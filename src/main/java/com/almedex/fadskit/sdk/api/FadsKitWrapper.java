/*
 * Static facade over the FAdsKit SdkController: each public setter or show call is posted to the
 * main looper, where many record their values in SdkState and all forward to the controller if one
 * exists. FAdsKitInitialize creates the single AdsManager on its first run and subscribes a reset
 * hook. Calls posted before that task only touch SdkState, while later posts reach the controller,
 * because the main looper runs posts in order. The two ready-state queries read the controller
 * directly on the caller's thread and return -1 without it. When the callback given to
 * runWhenReady runs, all static state is cleared, so the next FAdsKitInitialize builds a fresh
 * controller.
 */
package com.almedex.fadskit.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.almedex.fadskit.banner.util.ValueListener;
import com.almedex.fadskit.ads.AdsManager;
import com.almedex.fadskit.ads.SdkController;
import com.almedex.fadskit.ads.SdkState;
import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.sdk.logs.FadsLogger;
import com.almedex.fadskit.sdk.logs.LogMessages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Инициализация плагина SDK
 */
public final class FadsKitWrapper {

    /**
     * Single controller shared by all calls; volatile, so the ready-state queries on other threads
     * see the instance created on the main thread.
     */
    protected static volatile SdkController fadsKitSDK;
    protected static volatile FadsKitWrapper fdsWrapper;
    /**
     * Main-looper handler created on first use, cleared on reset and recreated by the next post.
     */
    protected static volatile Handler handler;

    /**
     * Включение или отключение баннера
     *
     * @param activity - Явная ссылка на экземпляр класса Activity
     */
    public static void FAdsKitBannerEnable(Activity activity, boolean isEnabled) {
        runOnUiThread(() -> {
            SdkState.setGdprApplicable(isEnabled);
            safeCallSDK(it-> it.setBannerEnabled(activity, isEnabled));
            return Unit.INSTANCE;
        });
    }

    /**
     * Показ или скрытие баннера
     */
    public static void FAdsKitBannerSetVisible(Activity activity, boolean isTruePid, String bannerAnchor, String pID) {
        runOnUiThread(() -> {
            SdkState.setConsentResult(isTruePid, bannerAnchor);
            safeCallSDK(it-> {
                // When isTruePid is true, the anchor and id go to setAdUnitIds with the activity;
                // otherwise the same pair is passed to setKeyValue.
                if(isTruePid) it.setAdUnitIds(activity, bannerAnchor, pID);
                else it.setKeyValue(bannerAnchor, pID);
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Включает или убирает вывод логов
     */
    public static void FAdsKitEnableLogs(boolean status) {
        runOnUiThread(() -> {
            SdkState.setInitialized(status);
            safeCallSDK(it-> it.setLogsEnabled(status));
            return Unit.INSTANCE;
        });
    }

    /**
     * Инициализация плагина SDK
     *
     * @param appKey - Ключ приложения
     */
    public static void FAdsKitInitialize(Activity activity, String appKey) {
        if (activity == null) return;
        runOnUiThread(() -> {
            // The controller is built only once; startSdk and loadInterstitial still run on every
            // call with the given key.
            if (fadsKitSDK == null) {
                initWrapperClass();
                FadsKitComponent component = FadsKitComponent.Companion.setConfig(activity);
                fadsKitSDK = new AdsManager(component);
                // The reset hook is subscribed right after creation, because it dereferences
                // fadsKitSDK, which is non-null only from this point.
                subscribeOnClearStateEvent();
            }
            safeCallSDK(it -> {
                it.startSdk();
                it.loadInterstitial(appKey);
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Включение или отключение Interstitial
     */
    public static void FAdsKitInterstitialEnable(boolean status) {
        runOnUiThread(() -> {
            SdkState.setTestMode(status);
            safeCallSDK(it-> it.setInterstitialEnabled(status));
            return Unit.INSTANCE;
        });
    }

    /**
     * Проверка готовности Interstitial к отображению
     */
    public static int FAdsKitInterstitialReadyState() {
        // Copied to a local so the null check and the call use the same instance even if a reset
        // clears the field in between; this runs on the caller's thread, not on the main looper.
        SdkController sdk = fadsKitSDK;
        if (sdk != null) {
            return sdk.getInterstitialReadyState();
        } else {
            // A result of -1 means the controller has not been created yet or was cleared by a
            // reset.
            return -1;
        }
    }

    /**
     * Вызов Interstitial
     */
    public static void FAdsKitInterstitialShow(String name, String placement) {
        runOnUiThread(() -> {
            safeCallSDK(it-> it.showInterstitial(name, placement));
            return Unit.INSTANCE;
        });
    }

    /**
     * Включение или отключение Rewarded
     */
    public static void FAdsKitRewardedEnable(boolean status) {
        runOnUiThread(() -> {
            SdkState.setConsentGiven(status);
            safeCallSDK(it-> it.setRewardedEnabled(status));
            return Unit.INSTANCE;
        });
    }

    /**
     * Проверка готовности Rewarded к отображению
     */
    public static int FAdsKitRewardedReadyState() {
        SdkController sdk = fadsKitSDK;
        if (sdk != null) {
            return sdk.getRewardedReadyState();
        } else {
            return -1;
        }
    }

    /**
     * Вызов Rewarded
     */
    public static void FAdsKitRewardedShow(String name, String data) {
        runOnUiThread(() -> {
            safeCallSDK(it-> it.showRewarded(name, data));
            return Unit.INSTANCE;
        });
    }

    /**
     * Установка уровня доступа пользователя к его данным в соответствии с CCPA
     *
     * @param activity - Явная ссылка на экземпляр класса Activity
     */
    public static void FAdsKitSetCCPA(Activity activity, boolean isConsentDisplayed, boolean isCCPAConsent) {
        runOnUiThread(() -> {
            // The consent is also stored on the metrics collector of the component configured for
            // this activity; this happens even before FAdsKitInitialize, when the controller call
            // is skipped.
            FadsKitComponent.Companion.setConfig(activity).getMetricsCollector().setCcpaConsent(isConsentDisplayed, isCCPAConsent);
            safeCallSDK(it-> it.setConsentFlags(isConsentDisplayed, isCCPAConsent));
            return Unit.INSTANCE;
        });
    }

    /**
     * Установка слушателя событий FAdsKit
     */
    public static void FAdsKitSetDelegate(FAdsKitListener eventListener) {
        runOnUiThread(() -> {
            // The listener is kept in SdkState as well, so it is recorded even when no controller
            // exists yet.
            SdkState.setSdkListener(eventListener);
            safeCallSDK(it -> it.setListener(eventListener));
            return Unit.INSTANCE;
        });
    }


    /**
     * Установка уровня доступа пользователя к его данным в соответствии с GDPR
     *
     * @param activity - Явная ссылка на экземпляр класса Activity
     */
    public static void FAdsKitSetGDPR(Activity activity, boolean isGDPRApplicable, boolean hasConsent) {
        runOnUiThread(() -> {
            FadsKitComponent.Companion.setConfig(activity).getMetricsCollector().setGdprConsent(isGDPRApplicable, hasConsent);
            safeCallSDK(it-> it.setPrivacyFlags(isGDPRApplicable, hasConsent));
            return Unit.INSTANCE;
        });
    }


    /**
     * Установка флага Pad
     */
    public static void FAdsKitSetPad(boolean status) {
        runOnUiThread(() -> {
            SdkState.setCcpaApplicable(status);
            safeCallSDK(it-> it.setPadFlag(status));
            return Unit.INSTANCE;
        });
    }

    /**
     * Передача URL в FAdsKit
     */
    public static void FAdsKitSetURLs(String publicNPA, String vendorIds) {
        runOnUiThread(() -> {
            SdkState.setAppKey(publicNPA);
            SdkState.setPublisherId(vendorIds);
            safeCallSDK(it-> it.setUrls(publicNPA, vendorIds));
            return Unit.INSTANCE;
        });
    }

    /**
     * Установка идентификатора пользователя
     */
    public static void FAdsKitSetUserId(String userId) {
        runOnUiThread(() -> {
            SdkState.setCustomData(userId);
            safeCallSDK(it-> it.setUserId(userId));
            return Unit.INSTANCE;
        });
    }

    /**
     * Binding to the main looper makes every posted callback run on the UI thread, whatever thread
     * called the public method.
     */
    private static Handler handlerInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected FadsKitWrapper() {

    }

    protected static void initWrapperClass() {
        if (fdsWrapper == null) {
            fdsWrapper = new FadsKitWrapper();
        }
    }

    /**
     * Posts the Kotlin Function0 and returns immediately; the Unit result of the callback is
     * discarded.
     */
    protected static void runOnUiThread(Function0 callback) {
        if (handlerInstance() != null) {
            handlerInstance().post(callback::invoke);
            FadsLogger.Companion.log(LogMessages.ACTIVITY_IS_OK.getText());
        } else {
            FadsLogger.Companion.log(LogMessages.ACTIVITY_IS_NULL.getText());
        }
    }

    protected static void safeCallSDK(ValueListener<SdkController> callback){
        // Calls made while no controller exists are dropped, not queued.
        if (fadsKitSDK != null) callback.onValue(fadsKitSDK);
    }

    protected static void subscribeOnClearStateEvent(){
        try {
            // When this callback runs, the controller, wrapper, handler and SdkState are all
            // cleared; the handler comes back on the next post and the controller on the next
            // FAdsKitInitialize.
            fadsKitSDK.runWhenReady(() -> {
                fadsKitSDK = null;
                fdsWrapper = null;
                handler = null;
                SdkState.reset();
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            // A failed subscription is only printed, and the controller stays in place without the
            // reset hook.
            e.printStackTrace();
        }
    }
}
