/*
 * Full-screen activity that shows the page at ApiUrls.privacyPolicyUrl in a WebView set up the
 * same way as sbCollectActivity. It inflates the same activity_sb_collect layout, so both screens
 * rely on that layout containing a view with id webview.
 */
package com.brinelio;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class termsContiditionActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Hide the action bar
         */
        getSupportActionBar().hide();

        // The layout is shared with sbCollectActivity, so renaming its webview id breaks both
        // screens.
        setContentView(R.layout.activity_sb_collect);

        webView = (WebView)findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setUserAgentString("Chrome");

        // Remote debugging of page content turns on only in debuggable builds running API 19 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // The address is read from ApiUrls, and loading only after the settings above means they
        // apply to the first request.
        webView.loadUrl(ApiUrls.privacyPolicyUrl);


    }

}
