/*
 * Bridges FAdsKit callbacks to a Unity game by calling UnityPlayer.UnitySendMessage through
 * reflection on the object named FAdsManager. FAdsKitUnityInitialize registers a listener with
 * FadsKitWrapper and a consent delegate with FadsKitCmpWrapper, then resolves the reflective
 * method and marks the plugin ready. From then on, consent results become an SdkInitialized
 * message carrying policy links, and analytics events become JSON AdsEvent messages. Reward grants
 * become ShouldReward, and banner callbacks reposition the banner view using the edge and offset
 * set by FAdsKitSetBannerOffset. All state is static, so there is one bridge per process, and
 * every send path does nothing until the reflective method is found.
 */
package com.almedex.fadskit.sdk.api;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almedex.fadskit.sdk.cmp.api.FadsKitCmpWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Интеграция Unity SDK
 */
public final class FAdsKitProxyUnityPlugin {

    /**
     * Method names on the Unity-side FAdsManager object; Unity dispatches each message to the
     * script method with exactly this name.
     */
    static final String InitCallbackMethodName = "SdkInitialized";
    static final String AdsImpressionCallbackMethodName = "AdsRevenueImpression";
    static final String RewardCallbackMethodName = "ShouldReward";
    private static final String AdsEventMethodName = "AdsEvent";
    private static final String UnityEventHandlerClassName = "FAdsManager";
    /**
     * Reflective handle to the static UnityPlayer.UnitySendMessage(String, String, String); it
     * stays null until FAdsKitUnityInitialize resolves it, and each send path checks it first.
     */
    private static Method unitySendMessage;
    /**
     * Extra vertical gap added to the banner height to form the margin from the chosen screen
     * edge.
     */
    private static float bannerOffset;
    /**
     * Set only after the reflective lookup succeeds, so a failed initialize can be retried.
     */
    private static final AtomicBoolean isUnityReady = new AtomicBoolean(false);
    private static final AtomicBoolean isLogsEnable = new AtomicBoolean(false);
    /**
     * Read on each banner position callback, so a later FAdsKitSetBannerOffset takes effect at the
     * next repositioning, not on the current layout.
     */
    private static final AtomicBoolean isBannerOnTop = new AtomicBoolean(false);

    /**
     * Слушатель событий FAdsKit
     */
    private static final FAdsKitListener fAdsKitListener = new FAdsKitListener() {
        @Override
        public void FAdsBannerPosition(View bannerView, int width, int height) {
            setBannerPosition(bannerView, width, height, isBannerOnTop.get());
        }

        @Override
        public void FAdsEvent(String eventName, HashMap<String, String> eventParams, int eventService) {
            // The numeric service code is turned into a name here, so Unity receives strings such
            // as firebase or adjust.
            sendEventToUnityMessage(eventName, eventParams, getAnalyticsService(eventService));
        }

        @Override
        public void FAdsShouldReward() {
            // Reward messages carry an empty payload; the method call itself is the signal.
            UnitySendMessage(RewardCallbackMethodName, "");
        }

        @Override
        public void FAdsRewardedReady(boolean isReady) {
        }
    };

    /**
     * Оповещение Unity об инициализации SDK
     *
     * @param termsOfCondition privacyPolicyUrl или null
     * @param vendorList vendorListUrl или null
     */
    public static void FAdsKitReady(String termsOfCondition, String vendorList) {
         // Nulls become empty strings, so the JSON always holds both keys, each empty when its
         // link is unknown.
         vendorList = vendorList == null ? "" : vendorList;
         termsOfCondition = termsOfCondition == null ? "" : termsOfCondition;
        // Without the resolved method the message is only logged, so a consent result that arrives
        // before the lookup succeeds is not replayed later.
        if(unitySendMessage != null){
            JSONObject json = new JSONObject();
            try {
                json.put("privacyPolicyUrl", termsOfCondition);
                json.put("vendorListUrl", vendorList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnitySendMessage(InitCallbackMethodName, json.toString());
        }
        Log("sendEventForUnityMessageFadsReady" +
                " unitySendMessage:" + unitySendMessage);
    }

    /**
     * Установка позиции баннера
     * @param position <b>1</b> - баннер сверху, иначе баннер снизу
     * @param offset отступ по вертикали
     */
    public static synchronized void FAdsKitSetBannerOffset(final int position, final float offset) {
        // Position 1 means top; any other value means bottom.
        bannerOffset = offset;
        isBannerOnTop.set(position == 1);
    }

    /**
     * Включить и отключить вывод логов в системную консоль
     */
    public static synchronized void FAdsKitSetLog(boolean isEnable) {
        isLogsEnable.set(isEnable);
    }

    /**
     * Инициализация плагина SDK
     */
    public static void FAdsKitUnityInitialize(Activity activity) {
        // After a success, repeated calls stop here; after a failure isUnityReady stays false and
        // the whole sequence, including delegate registration, runs again.
        if (activity == null) return;
        if (isInited()) return;
        try {
            // Delegates are registered before the reflection lookup, so they are in place even if
            // the lookup throws, but their sends do nothing until unitySendMessage is set.
            FadsKitWrapper.FAdsKitSetDelegate(fAdsKitListener);
            // The consent result carries the privacy and vendor list links Unity gets on init.
            FadsKitCmpWrapper.FAdsKitConsentSetDelegate(data -> FAdsKitReady(data.getPrivacyLink(), data.getVendorListLink()));
            Log("trying to get unity message method in FAdsUnityInitialize");
            // Class.forName throws when the Unity player runtime is absent, which leaves the
            // plugin not ready.
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            unitySendMessage = classtype.getMethod("UnitySendMessage", new Class[]{String.class
                    , String.class
                    , String.class});
            Log("FAdsUnityInitialize UnitySendMessage OK");
            isUnityReady.set(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log("FAdsUnityInitialize ERROR " + e.getLocalizedMessage());
        }
    }

    /**
     * Отобразить информацию в логах, если вывод логов включён
     */
    private static void Log(String message) {
        if (isLogsEnable.get()) {
            Log.d("FadsProxyUnityPlugin: ", message);
        }
    }

    /**
     * Отправка сообщения в Unity по рефлексии
     */
    private static void UnitySendMessage(String methodName, String parameter) {
        Log("methodName:" + methodName + " args:" + parameter);
        try {
            if (unitySendMessage != null) {
                // The receiver is null because UnitySendMessage is static; the arguments are the
                // target object name, the method name and the string payload.
                unitySendMessage.invoke(null
                        , UnityEventHandlerClassName
                        , methodName
                        , parameter);
            }
        } catch (Throwable e) {
            // Throwable is caught, so reflection or Unity-side failures do not propagate into the
            // SDK callback that triggered the send.
            e.printStackTrace();
            Log("EXCEPTION methodName:" + methodName);
        }
    }

    private static boolean isInited() {
        return isUnityReady.get();

    }

    /**
     * Проверка на наличие в реквизитах сборки класса <b>"com.unity3d.player.UnityPlayer"</b>.
     */
    public static boolean isUnityPlayerClassExist() {
        try {
            // Only loads the class; unlike FAdsKitUnityInitialize, it neither resolves the method
            // nor sets isUnityReady.
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Log("unity message method OK");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log("failed to get unity message method, unity class not found");
        }
        return false;
    }

    /**
     * Проверка готовности Unity плагина к работе: при наличии класса <b>"com.unity3d.player.UnityPlayer"</b> и отсутствии исключений в методе <i>FAdsKitUnityInitialize</i>
     */
    public static synchronized boolean isUnityReady() {
        boolean value = isUnityReady.get();
        Log(" isUnityReady: " + value);
        return value;
    }

    /**
     * Оповещение Unity об ивентах
     */
    private static void sendEventToUnityMessage(String eventName, HashMap<String, String> eventParams, String analyticsService) {
        eventName = eventName == null ? "" : eventName;
        analyticsService = analyticsService == null ? "" : analyticsService;
        JSONObject json = new JSONObject();
        try {
            json.put("eventName", eventName);
            json.put("service", analyticsService);
            // Keys and values go into two parallel arrays filled in one pass over the map, so
            // eventVals[i] belongs to eventKeys[i]. For example, {level=3} with service 1 yields
            // service firebase, eventKeys [level] and eventVals [3]; with null params both arrays
            // are left out.
            if (eventParams != null) {
                JSONArray keysArray = new JSONArray();
                JSONArray valuesArray = new JSONArray();
                for (String key : eventParams.keySet()) {
                    keysArray.put(key);
                    valuesArray.put(eventParams.get(key));
                }
                json.put("eventKeys", keysArray);
                json.put("eventVals", valuesArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log("FAdsEvent event ex");
        }
        // Sent even if a put failed, carrying whatever fields were added before the exception.
        UnitySendMessage(AdsEventMethodName, json.toString());
    }

    private static void setBannerPosition(View bannerView, int width, int height, boolean isTop) {
        try {
            if (unitySendMessage != null) {
                ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                FrameLayout.LayoutParams layoutParams;
                // The cast requires the banner to already have FrameLayout params; any other type,
                // or null params, throws, is caught below and leaves the view unchanged.
                FrameLayout.LayoutParams oldParam = (FrameLayout.LayoutParams) params;
                if (isTop){
                    layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER);
                    // The margin from the chosen edge is banner height plus offset, truncated to
                    // int: height 50 with offset 12.5 gives 62. The left and right margins are
                    // kept from the old params.
                    layoutParams.setMargins(oldParam.leftMargin, (int) (height + bannerOffset), oldParam.rightMargin, 0);
                } else {
                    layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER);
                    layoutParams.setMargins(oldParam.leftMargin, 0, oldParam.rightMargin, (int) (height + bannerOffset));
                }
                bannerView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Log("EXCEPTION methodName:" + e.getLocalizedMessage());
        }
    }


    /**
     * Maps service codes to the names Unity receives: 1 gives firebase, 2 gives adjust and 4 gives
     * adjust_token; 3 and any unknown code give an empty string.
     */
    private static String getAnalyticsService(int analyticsService) {
        String sourceName = "";
        if (analyticsService == 3) {
            sourceName = "";
        } else if (analyticsService == 4) {
            sourceName = "adjust_token";
        } else if (analyticsService == 2) {
            sourceName = "adjust";
        } else if (analyticsService == 1) {
            sourceName = "firebase";
        }
        return sourceName;
    }
}
