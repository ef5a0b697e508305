/*
 * Shows a URL in a WebView over a partly transparent window and reports an opt-out back to the
 * activity that launched it. Setup reads the url, scope, debug flag and color from the launching
 * intent, as NativeHelperActivity sends them. It finishes early if the intent, the url or a
 * network connection is missing. WebViewClientEx routes each navigation: mailto links open an
 * email app, and the opt-out scheme runs _optOutRunnable, which sets RESULT_OK with OPT_OUT_TAG
 * true and finishes. Links whose host equals the scope stay in the WebView, and all other links go
 * to an external app. Load errors and the close button finish without setting a result.
 */
package com.mivovel.unityplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class InternalBrowserActivity extends Activity {
    private static String TAG = "InternaBrowserActivity";
    /**
     * Shown as a toast both when there is no network at start and on an HTTP error.
     */
    private String NO_INTERNET_MESSAGE = "Please, check Your Internet connection or try again later...";

    private ImageButton _closeButton;
    private WebView _webView;
    private String _url;
    private String _scope;
    private boolean _isDebug;

    private Runnable _optOutRunnable;

    /**
     * Alpha 80 of 255 on white, so the window is partly see-through. A COLOR_TAG extra replaces it
     * in Setup.
     */
    private int _color = Color.argb(80, 255, 255, 255);

    public InternalBrowserActivity() {
        _url = "";
        _optOutRunnable = null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        Setup();
    }

    /**
     * Each failed check finishes and returns before setContentView, so _webView can still be null
     * afterwards; onBackPressed and onDestroy guard for that.
     */
    private void Setup() {

        Log.i(TAG, "Setup");

        final Intent intent = getIntent();

        if (intent == null) {
            Log.e(TAG, "No intent: finishing");
            finish();
            return;
        }

        if (!intent.hasExtra(NativeHelperActivity.URL_TAG)) {
            Log.e(TAG, "No url data: finishing");
            finish();
            return;
        }

        _url = intent.getStringExtra(NativeHelperActivity.URL_TAG);
        _isDebug = intent.getBooleanExtra(NativeHelperActivity.IS_DEBUG_TAG, false);
        _scope = intent.getStringExtra(NativeHelperActivity.SCOPE_TAG);

        // hasExtra only proves the key exists, and the stored value may still be null or empty, so
        // the url is checked again here.
        if (TextUtils.isEmpty(_url)) {
            Log.e(TAG, "URL is empty: finishing");
            finish();
            return;
        }

        // Falls back to the field's current default when the caller sent no color.
        _color = intent.getIntExtra(NativeHelperActivity.COLOR_TAG, _color);

        // A failure to set the background is ignored, and the activity carries on with the theme's
        // window background.
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(_color));
        } catch (Exception ignored) {
        }

        if (!isConnectedToNetwork()) {
            Log.i(TAG, "No network connection: finishing");

            /* display toast */
            Toast.makeText(this, NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
            finish();                    //NO_INTERNET
            return;
        }

        setContentView(R.layout.activity_web_view);

        // Created before the client so the client can trigger it. setResult must come before
        // finish so the launching activity's onActivityResult receives the opt-out extra.
        _optOutRunnable = new Runnable() {
            @Override
            public void run() {

                // set opt out result
                final Intent intent = new Intent();
                intent.putExtra(NativeHelperActivity.OPT_OUT_TAG, true);
                setResult(RESULT_OK, intent);

                Log.i(TAG, "Opt Out Result: finishing");
                /* finish activity */
                finish();
            }
        };

        Log.i(TAG, "Loading url: " + _url);
        // The client holds the activity only through a WeakReference, and uses it for mailto
        // handling and for finishing on errors.
        WebViewClientEx webViewClient = new WebViewClientEx(this, _optOutRunnable, _scope, _isDebug);
        _webView = findViewById(R.id.web_view);
        _webView.setWebViewClient(webViewClient);
        _webView.loadUrl(_url);

        _closeButton = findViewById(R.id.close_btn);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Button close pressed");
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Back first walks the WebView history and closes the activity only when there is no page
        // to go back to.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (_webView != null) {
            try {
                _webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws.
     */
    private boolean isConnectedToNetwork() {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * As an inner class it also uses the outer activity's startActivity and NO_INTERNET_MESSAGE
     * directly.
     */
    class WebViewClientEx extends WebViewClient {

        private static final String TAG = "WebViewClientEx";
        private final WeakReference<Activity> _activity;
        private String _scope;
        private Runnable _optOutRunnable;
        private boolean _isDebug;

        public WebViewClientEx(Activity activity, Runnable optOutRunnable, String scope, boolean isDebug) {
            Log.i(TAG, "WebViewClientEx");
            _activity = new WeakReference<Activity>(activity);
            _optOutRunnable = optOutRunnable;
            _scope = scope;
            _isDebug = isDebug;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            Uri uri = Uri.parse(url);

            if (uri == null) {
                Log.i(TAG, "Uri is null, closing: " + url);
                return true;
            }

            final String scheme = uri.getScheme();
            final String host = uri.getHost();

            // If the activity is already gone, control falls through to the later checks. A parse
            // or launch failure returns false and leaves the link to the WebView.
            if (!TextUtils.isEmpty(scheme) && "mailto".equals(scheme)) {
                try {
                    final Activity activity = _activity.get();
                    if (activity != null) {
                        Log.i(TAG, "mailto");
                        final MailTo mailTo = MailTo.parse(url);
                        activity.startActivity(newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
                        return true;
                    }
                } catch (Exception ignored) {
                    return false;
                }
            }

            // The opt-out runnable finishes the activity before false is returned.
            if (!TextUtils.isEmpty(scheme) && "opt-out".equals(scheme)) {
                Log.i(TAG, "opt-out");

                // trigger opt out event
                if (_optOutRunnable != null) {
                    _optOutRunnable.run();
                }
                return false;
            } else if (_scope.equals(host)) {
                Log.i(TAG, "Showing webview for scope: " + _scope);
                view.loadUrl(url);
                return false;
            } else {
                Log.e(TAG, "Invalid scope: " + _scope);

                // open in external web browser
                Intent intent_url = new Intent(Intent.ACTION_VIEW, uri);
                // Fails quietly with a log entry when no installed app can open the link; the
                // WebView still skips it.
                try {
                    startActivity(intent_url);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No activity to open: " + url);
                }
                return true;
            }
        }

        /**
         * The message/rfc822 type makes ACTION_SEND target email apps. CC is wrapped in an array
         * only when present, since EXTRA_EMAIL and EXTRA_CC expect string arrays.
         */
        private Intent newEmailIntent(String address, String subject, String body,
                                      String cc) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            intent.setType("message/rfc822");
            return intent;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished");

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted");

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            final Activity activity = _activity.get();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // An HTTP status error is treated like lost connectivity: the user sees the toast, and
            // the activity closes with no result.
            Log.i(TAG, "onReceivedHttpError");

            super.onReceivedHttpError(view, request, errorResponse);
            final Activity activity = _activity.get();
            if (activity != null) {
                Toast.makeText(activity, NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }
}
