/*
 * WebView client that only logs: it records finished page loads at debug level, every attempted
 * URL load, and each part of a load error.
 */
package app.media;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoggingWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLog.debug("onPageFinished url: " + url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.debug("Trying to load url: " + url);
        // Returning false leaves the load to the WebView, so every URL opens inside it after being
        // logged.
        return false;
    }

    @Override
    public final void onReceivedError(WebView web, WebResourceRequest req, WebResourceError rerr) {
        super.onReceivedError(web, req, rerr);
        // Each error argument is checked and logged on its own, so a null request or error does
        // not stop the others from being written.
        if (web != null) {
            AppLog.error("WEBVIEW_ERROR: " + web.toString());
        }
        if (req != null) {
            AppLog.error("WEBVIEW_ERROR: " + req.toString());
        }
        if (rerr != null) {
            AppLog.error("WEBVIEW_ERROR: " + rerr.toString());
        }
    }
}
