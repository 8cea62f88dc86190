/*
 * Shows help content. When the help_text string resource is a web URL, it is loaded into a WebView
 * with JavaScript on and every link kept inside the view; otherwise the native section is shown
 * with the formatted help text. Back steps through web history before leaving with a slide
 * animation.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityHelp extends ActivitySideMenu {

    public WebView webView;

    @Override
    public String getScreenName() {
        return "Help";
    }

    /**
     * Back first walks the WebView history and leaves only when nothing is left to go back to.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClickBack(webView);
        }
    }

    public void onClickBack(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);
        View nativeContent =  findViewById(R.id.native_content);
        webView = (WebView) findViewById(R.id.webview_content);

        String webUrl = getString(R.string.help_text);
        if (StringUtils.isWebUrl(webUrl)) {
            ViewUtils.setVisible(true, webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.requestFocus(View.FOCUS_DOWN);
            // Returning true after loading the URL in the same view keeps link navigation inside
            // the WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(webUrl);
        } else {
            ViewUtils.setVisible(true, nativeContent);
            TextView helpText = (TextView) findViewById(R.id.textview_help_text);
            ViewUtils.formatText(helpText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }
}
