/*
 * Loads the URL given to this method into the passed WebView and returns true; everything else is
 * inherited from WebViewClient.
 */
package com.tortatix.mini.kof97;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LedoWebViewClient extends WebViewClient {
    public boolean shouldOverViewUrlLoading(WebView webView, String s) {
        webView.loadUrl(s);
        return true;
    }
}
