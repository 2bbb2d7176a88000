/*
 * Full-screen activity that shows a remote payment page inside a WebView. onCreate hides the
 * action bar, inflates the layout, sets up the WebView for JavaScript, wide-viewport scaling and
 * zoom, and then loads the page.
 */
package com.brinelio;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class sbCollectActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Hide the action bar
         */
        getSupportActionBar().hide();

        setContentView(R.layout.activity_sb_collect);

        webView = (WebView)findViewById(R.id.webview);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        // Together with overview mode, this lays the page out at its own width and zooms out so it
        // fits the screen.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setBuiltInZoomControls(true);

        // Replaces the whole user-agent string with this single word, so the page receives no
        // device or WebView details.
        webView.getSettings().setUserAgentString("Chrome");

        // setWebContentsDebuggingEnabled exists from API 19 on.
        // Only a debuggable build turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // The load comes last so every setting above applies to the first request.
        webView.loadUrl("https://www.onlinesbi.com/sbicollect/icollecthome.htm?corpID=YOUR_CORP_ID&categoryName=Payment");
    }

}
