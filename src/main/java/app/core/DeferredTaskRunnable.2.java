/*
 * Kinds of DeferredTaskRunnable that stay out of the build: a frame callback of the games SDK and
 * the ads web view, whose classes exist nowhere.
 */
package app.core;

import android.content.Context;
import android.view.Choreographer;
import android.view.Surface;

import com.google.androidgamesdk.ChoreographerCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Which branch runs depends only on kind: 5 posts target as a frame callback, and every other
 * value treats target as a GameDetails and loads its page into a new web view.
 */
final class DeferredTaskRunnablePending {
    static void run(byte kind, Object target, Runnable self) {
        switch (kind) {
            case 5:
                // Choreographer.getInstance() returns the instance of the calling thread's looper,
                // so this must run on a thread that has one.
                Choreographer.getInstance().postFrameCallback((ChoreographerCallback) target);
                break;
            default: {
                GameDetails details = (GameDetails) target;
                WebViewClientImpl webViewApp;
                String query;
                try {
                    // If the web view app cannot be built, the fallback is opened and the method
                    // returns before current is touched.
                    webViewApp = new WebViewClientImpl(details);
                    // Base query that the origin and version steps below build on.
                    query = "?platform=android";
                } catch (Exception e) {
                    Logger.logError("Couldn't construct WebViewApp");
                    WebViewClientImpl.fallback.open();
                    return;
                }

                try {
                    // The origin step replaces the query instead of appending to it, so it must
                    // run before the version step; a webUrl of "a b" gives
                    // "?platform=android&origin=a+b".
                    if (details.webUrl != null) {
                        query = "?platform=android&origin=" + URLEncoder.encode(details.webUrl, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.logException("Unsupported charset when encoding origin url", e);
                }

                try {
                    // The version is appended to whichever query is current, and an encoding
                    // failure leaves that query unchanged.
                    if (details.version != null) {
                        query = query + "&version=" + URLEncoder.encode(details.version, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.logException("Unsupported charset when encoding webview version", e);
                }

                ((WebViewWrapper) webViewApp.view).loadDataWithBaseURL("file://" + DebugFlags.getBasePath() + query, details.name, "text/html", "UTF-8", null);
                // The app is published as current only after its load has been started.
                WebViewClientImpl.current = webViewApp;
            }
        }
    }
}
