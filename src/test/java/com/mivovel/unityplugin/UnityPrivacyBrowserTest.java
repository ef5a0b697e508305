/*
 * Tests the internal privacy browser path from a game activity to Unity. FUtilsProxy starts
 * NativeHelperActivity, which starts InternalBrowserActivity for a result with the
 * PRIVACY_SETTINGS request code. The test builds each activity from the intent that was started
 * and hands the browser's result back to the helper by hand. Closing the browser sends nothing to
 * Unity; an opt-out: link sends OnPrivacySettingsStateUpdated(true) to the listener object.
 */
package com.mivovel.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityPrivacyBrowserTest {

    @Test
    public void optOutLinkReachesUnityAndCloseSendsNothing() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // "Listener" is the object name that prefixes the Unity messages, as the final assertion
        // shows.
        FUtilsProxy proxy = FUtilsProxy.initialize("Listener", game, false);

        // Closing the browser leaves no data: Unity hears nothing.
        NativeHelperActivity helper = openHelper(game, proxy);
        InternalBrowserActivity browser = openBrowser(helper);
        // After the close click, the browser's result is delivered and the helper must be
        // finishing.
        browser.findViewById(R.id.close_btn).performClick();
        deliverResult(helper, browser);
        assertTrue(helper.isFinishing());
        // This counts every Unity message so far, so no message may have been recorded before this
        // test.
        assertEquals(0, UnityPlayer.messages().size());

        // An opt-out: link returns "true" to Unity through the helper activity.
        helper = openHelper(game, proxy);
        browser = openBrowser(helper);
        WebView webView = browser.findViewById(R.id.web_view);
        // The web view client is called directly, as if the page had navigated to an opt-out: URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "opt-out:confirm");
        assertTrue(browser.isFinishing());
        deliverResult(helper, browser);
        // Index 0 holds because the close step added no message.
        assertEquals("Listener.OnPrivacySettingsStateUpdated(true)", UnityPlayer.messages().get(0));
    }

    private static NativeHelperActivity openHelper(Activity game, FUtilsProxy proxy) {
        // Each call starts a new helper from the game; getNextStartedActivity consumes that
        // intent, so the second round reads its own.
        proxy.ShowInternalBrowser("https://privacy.example.com/settings", "privacy.example.com");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NativeHelperActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NativeHelperActivity.class, intent).setup().get();
    }

    private static InternalBrowserActivity openBrowser(NativeHelperActivity helper) {
        ShadowActivity.IntentForResult started = shadowOf(helper).getNextStartedActivityForResult();
        // The browser must be started for a result with the PRIVACY_SETTINGS request code.
        assertEquals(NativeHelperActivity.PRIVACY_SETTINGS, started.requestCode);
        InternalBrowserActivity browser =
                Robolectric.buildActivity(InternalBrowserActivity.class, started.intent).setup().get();
        assertNotNull(browser.findViewById(R.id.web_view));
        assertEquals("https://privacy.example.com/settings",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        return browser;
    }

    private static void deliverResult(NativeHelperActivity helper, InternalBrowserActivity browser) {
        ShadowActivity shadow = shadowOf(browser);
        // Robolectric does not pass results between activities, so the browser's result code and
        // intent are handed to the helper here.
        shadowOf(helper).receiveResult(new Intent(helper, InternalBrowserActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
    }
}
