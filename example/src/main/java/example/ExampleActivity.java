/*
 * Reads the back-end URLs and a Unity flag from the launching intent and configures the SDK
 * through its static wrapper during onCreate. Events reach the host through one of two routes: the
 * Unity plugin, or this activity registered as the listener, whose callbacks only print what they
 * receive. showAdsWhenReady is polled from outside to show full-screen ads.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.almedex.fadskit.sdk.api.FAdsKitListener;
import com.almedex.fadskit.sdk.api.FAdsKitProxyUnityPlugin;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;

import java.util.HashMap;

/** A host app's activity: sets up the SDK, enables every format and shows ads once they are ready. */
public class ExampleActivity extends Activity implements FAdsKitListener {
    public static final String CONFIG_URL = "configUrl";
    public static final String STATS_URL = "statsUrl";
    /** true: a Unity game, whose events go to its scripts through the Unity plugin. */
    public static final String UNITY = "unity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These settings, GDPR and the event route are all applied before FAdsKitInitialize in
        // this sequence. A missing extra passes null for that URL.
        FadsKitWrapper.FAdsKitSetURLs(getIntent().getStringExtra(CONFIG_URL), getIntent().getStringExtra(STATS_URL));
        FadsKitWrapper.FAdsKitSetGDPR(this, true, true);
        // Only one route is set up. With the extra true, the plugin is initialized and given a
        // banner offset. Otherwise this activity becomes the delegate, so it is registered as
        // listener only when the extra is false or absent.
        if (getIntent().getBooleanExtra(UNITY, false)) {
            FAdsKitProxyUnityPlugin.FAdsKitUnityInitialize(this);
            FAdsKitProxyUnityPlugin.FAdsKitSetBannerOffset(1, 24f);
        } else {
            FadsKitWrapper.FAdsKitSetDelegate(this);
        }
        FadsKitWrapper.FAdsKitEnableLogs(true);
        FadsKitWrapper.FAdsKitInitialize(this, "example-app-key");
        // The banner is enabled and then shown at the bottom with the main_menu placement.
        // Interstitial and rewarded ads are only enabled here and are shown later from
        // showAdsWhenReady.
        FadsKitWrapper.FAdsKitBannerEnable(this, true);
        FadsKitWrapper.FAdsKitBannerSetVisible(this, true, "main_menu", "bottom");
        FadsKitWrapper.FAdsKitInterstitialEnable(true);
        FadsKitWrapper.FAdsKitRewardedEnable(true);
    }

    /** Called by the game loop: shows each full-screen ad once its ready state says cached (0). */
    public void showAdsWhenReady() {
        // Any state other than 0 skips that format until the next poll, so a caller that loops on
        // this method shows each format whenever it reports 0 again.
        if (FadsKitWrapper.FAdsKitInterstitialReadyState() == 0) {
            FadsKitWrapper.FAdsKitInterstitialShow("example", "level_end");
        }
        if (FadsKitWrapper.FAdsKitRewardedReadyState() == 0) {
            FadsKitWrapper.FAdsKitRewardedShow("example", "extra_life");
        }
    }

    @Override
    public void FAdsBannerPosition(View bannerView, int width, int height) {
        // The view's class name is read, so bannerView must be non-null here.
        System.out.println("host: FAdsBannerPosition " + bannerView.getClass().getSimpleName() + " " + width + "x" + height);
    }

    @Override
    public void FAdsEvent(String eventName, HashMap<String, String> eventParams, int eventService) {
        System.out.println("host: FAdsEvent " + eventName + " " + eventParams + " service " + eventService);
    }

    @Override
    public void FAdsShouldReward() {
        System.out.println("host: FAdsShouldReward");
    }

    @Override
    public void FAdsRewardedReady(boolean isReady) {
        System.out.println("host: FAdsRewardedReady " + isReady);
    }
}
