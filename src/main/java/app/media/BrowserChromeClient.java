/*
 * Chrome client for the WebView in PureBrowserActivity. JavaScript alerts become messages posted
 * on the UI thread, and page-load progress drives the progress bar in the binding's view c. Page
 * titles go to the action bar while the activity's titleEmpty flag is set. Each callback still
 * ends in the WebChromeClient default wherever the code reaches it.
 */
package app.media;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.module.theme.browser.PureBrowserActivity;
import com.module.theme.databinding.ActivityPureBrowserBinding;

public final class BrowserChromeClient extends WebChromeClient {
    public final PureBrowserActivity activity;

    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        result.getClass();
        // A null or non-empty message is handled here; only an empty string falls through to the
        // default alert handling.
        if (message == null || message.length() != 0) {
            Activity activity = this.activity;
            activity.runOnUiThread(new ShowMessageTask(8, activity, message));
            // Confirming the JsResult before returning true lets the page's alert() call return
            // without a native dialog being shown.
            result.confirm();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    public BrowserChromeClient(PureBrowserActivity pureBrowserActivity) {
        super();
        this.activity = pureBrowserActivity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        view.getClass();
        final PureBrowserActivity pureBrowserActivity = this.activity;
        // Values from 1 to 99 show the bar (0 is View.VISIBLE) and set its value, so 40 shows it
        // at 40. Zero, negative values and 100 hide it with 8, which is View.GONE. Each binding
        // access is null-checked because getBinding() may return null.
        if (progress <= 0 || progress >= 100) {
            int marker = PureBrowserActivity.INIT_MARKER;
            ActivityPureBrowserBinding activityPureBrowserBinding = (ActivityPureBrowserBinding) pureBrowserActivity.getBinding();
            if (activityPureBrowserBinding != null) {
                activityPureBrowserBinding.c.setVisibility(8);
            }
        } else {
            int marker = PureBrowserActivity.INIT_MARKER;
            ActivityPureBrowserBinding activityPureBrowserBinding2 = (ActivityPureBrowserBinding) pureBrowserActivity.getBinding();
            if (activityPureBrowserBinding2 != null) {
                activityPureBrowserBinding2.c.setVisibility(0);
            }
            ActivityPureBrowserBinding activityPureBrowserBinding3 = (ActivityPureBrowserBinding) pureBrowserActivity.getBinding();
            if (activityPureBrowserBinding3 != null) {
                activityPureBrowserBinding3.c.setProgress(progress);
            }
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        PureBrowserActivity pureBrowserActivity = this.activity;
        // The page title replaces the action bar title only while titleEmpty is true; otherwise
        // the activity's own title stays.
        if (pureBrowserActivity.titleEmpty) {
            ActionBar supportActionBar = pureBrowserActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(title);
            }
        }
        super.onReceivedTitle(view, title);
    }
}
