/*
 * Shows the quality guarantee text either as a web page, when the string resource holds a web URL,
 * or as formatted native text otherwise. In web mode every link opens inside the same WebView, and
 * back first steps through the page history before leaving the screen.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Activity for displaying Quality Guarantee
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityQualityGuarantee extends ActivitySideMenu {
    public WebView webView;

    @Override
    public String getScreenName() {
        return "Quality Guarantee";
    }

    @Override
    public void onBackPressed() {
        // In native mode nothing is ever loaded into the WebView, so back leaves the screen at
        // once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClickBack(webView);
        }
    }

    /**
     * Calls super directly so the history check in onBackPressed is bypassed, and replaces the
     * default closing transition with a slide.
     */
    public void onClickBack(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_guarantee);
        View nativeContent = findViewById(R.id.native_content);
        webView = (WebView) findViewById(R.id.webview_content);
        String qualityGuaranteeLink = getString(R.string.quality_guarantee_text);
        if (StringUtils.isWebUrl(qualityGuaranteeLink)) {
            ViewUtils.setVisible(true, new View[] {webView});
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps every followed link inside
                    // this WebView instead of passing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(qualityGuaranteeLink);
        } else {
            ViewUtils.setVisible(true, new View[] {nativeContent});
            TextView textQualityGuarantee = (TextView) findViewById(R.id.textview_quality_guarantee_text);
            ViewUtils.formatText(textQualityGuarantee);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking runs on every resume.
        trackScreen();
    }
}
