/*
 * Shows the about screen. If the about_text string resource is non-empty, it is loaded as a URL in
 * a JavaScript-enabled WebView; otherwise the native text block is shown and formatted. A back
 * press first steps back through the WebView's history and only leaves the screen, with a
 * slide-out animation, once there is nothing left to go back to.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityAbout extends ActivitySideMenu {
    public WebView webView;

    public void onClickBack(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        View nativeContent = findViewById(R.id.native_content);
        webView = (WebView) findViewById(R.id.webview_content);

        String url = getString(R.string.about_text);
        if (StringUtils.isNotEmpty(url)) {
            ViewUtils.setVisible(true, webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded inside this same WebView, so each page goes into its
                    // history, which onBackPressed walks through.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(url);
        } else {
            ViewUtils.setVisible(true, nativeContent);
            ViewUtils.formatText((TextView) findViewById(R.id.textview_about_text));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public String getScreenName() {
        return "About";
    }

    @Override
    public void onBackPressed() {
        // webView is looked up even when the native branch is used; with no page loaded, canGoBack
        // is false and back leaves the screen directly.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClickBack(webView);
        }
    }
}
