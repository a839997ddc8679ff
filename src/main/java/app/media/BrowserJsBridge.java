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

    public BrowserJsBridge(PureBrowserActivity pureBrowserActivity) {
        this.activity = pureBrowserActivity;
    }

    @JavascriptInterface
    public final void openInBrowser(String str) {
        if (str != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            intent.setFlags(268435456);
            this.activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void openInWebView(String str) {
        if (str != null) {
            ActivityPureBrowserBinding access$getBinding = (ActivityPureBrowserBinding) this.activity.getBinding();
            if (access$getBinding != null) {
                access$getBinding.pureBrowser.loadUrl(str);
            }
        }
    }

    @JavascriptInterface
    public final void readSourceText(String str) {
        // Intentionally a no-op.
    }

    @JavascriptInterface
    public final int themeModeCallNative() {
        Resources resources = this.activity.getResources();
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        int color = configuration != null ? configuration.uiMode & 48 : 0;
        return color != 16 ? color != 32 ? Build.VERSION.SDK_INT >= 29 ? -1 : 3 : 2 : 1;
    }
}
