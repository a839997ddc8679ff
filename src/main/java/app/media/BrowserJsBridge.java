/*
 * Lets JavaScript in the activity's web page call into the app: open a link in another app, load a
 * link into the activity's own web view, or ask for the current night-mode setting as an integer.
 * The URL methods ignore a null URL, and the methods that need the activity use the one passed to
 * the constructor.
 */
package app.media;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.module.theme.browser.PureBrowserActivity;
import com.module.theme.databinding.ActivityPureBrowserBinding;

public final class BrowserJsBridge {
    public final PureBrowserActivity activity;

    public BrowserJsBridge(PureBrowserActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void openInBrowser(String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void openInWebView(String url) {
        if (url != null) {
            ActivityPureBrowserBinding binding = this.activity.getBinding();
            // The binding may be null, and then the URL is dropped without any error.
            if (binding != null) {
                binding.pureBrowser.loadUrl(url);
            }
        }
    }

    @JavascriptInterface
    public final void readSourceText(String source) {
        // Intentionally a no-op.
    }

    @JavascriptInterface
    public final int themeModeCallNative() {
        Resources resources = this.activity.getResources();
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        int nightMode = configuration != null ? configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK : 0;
        // Traced: night mode off gives 1 and on gives 2. Any other value gives -1 on API 29 and
        // later, or 3 before it. That includes 0, which is used when no configuration is
        // available.
        return nightMode != Configuration.UI_MODE_NIGHT_NO ? nightMode != Configuration.UI_MODE_NIGHT_YES ? Build.VERSION.SDK_INT >= 29 ? -1 : 3 : 2 : 1;
    }
}
