/*
 * Screen that shows a web page in an app WebView. Intent extras supply the URL and title,
 * setupViews configures the WebView and its clients, and loadInitialContent sets the title and
 * loads the page. Back presses, whether from the system or the toolbar's up arrow, step back
 * through the WebView history before closing the activity. Night-mode changes are pushed to the
 * page by calling a JavaScript function.
 */
package com.module.theme.browser

import android.content.res.Configuration
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.obmedor.benchmark.full.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.module.theme.base.BaseActivity
import com.module.theme.databinding.ActivityPureBrowserBinding

import app.core.BrowserChromeClient
import app.core.ErrorReporter
import app.media.BrowserJsBridge
import app.media.LoggingWebViewClient

class PureBrowserActivity : BaseActivity<ActivityPureBrowserBinding>() {
    /**
     * Filled from the "title" and "url" extras. getStringExtra yields null for an absent extra, so
     * either may be null after readIntentExtras.
     */
    private var title: String? = ""
    private var url: String? = ""
    /**
     * Comes from the "titleEmpty" extra and defaults to false.
     */
    @JvmField var isTitleEmpty = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the night bits of uiMode are compared. The page gets 2 for night and 1 for day, and
        // an undefined night state sends nothing.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> vb.pureBrowser.loadUrl("javascript:themeModeCallJs(2)")
            Configuration.UI_MODE_NIGHT_NO -> vb.pureBrowser.loadUrl("javascript:themeModeCallJs(1)")
        }
    }

    override fun handleBack() {
        // Go back in the WebView history if possible, otherwise close the page.
        if (vb.pureBrowser.canGoBack()) {
            vb.pureBrowser.goBack()
        } else {
            finish()
        }
    }

    /**
     * Inflates the layout without a parent and checks each required child in turn: WebView,
     * progress indicator, then toolbar. The id variable tracks the view being checked, so the
     * reported error names the first one missing.
     */
    override fun createBinding(): ActivityPureBrowserBinding? {
        val view = layoutInflater.inflate(R.layout.activity_pure_browser, null, false)
        var id = R.id.pureBrowser
        val webView = ViewBindings.findChildViewById<WebView>(view, R.id.pureBrowser)
        if (webView != null) {
            id = R.id.pureBrowserProgress
            val indicator = ViewBindings.findChildViewById<LinearProgressIndicator>(view, R.id.pureBrowserProgress)
            if (indicator != null) {
                id = R.id.toolbar
                val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar)
                if (toolbarView != null) {
                    val toolbar = toolbarView as MaterialToolbar
                    return ActivityPureBrowserBinding(view as ConstraintLayout, webView, indicator)
                }
            }
        }
        ErrorReporter.nullPointer("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun readIntentExtras() {
        // A null intent leaves the defaults: empty title and URL, and titleEmpty false.
        intent?.let {
            url = it.getStringExtra("url")
            title = it.getStringExtra("title")
            isTitleEmpty = it.getBooleanExtra("titleEmpty", false)
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // Keep the title visible.
        supportActionBar?.setDisplayShowTitleEnabled(true)
        // 显示返回按钮，由 Toolbar 的 navigationIcon 触发 onSupportNavigateUp，最终 handleBack()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun setupViews() {
        // JavaScript and DOM storage are enabled so page scripts run, including themeModeCallJs
        // from onConfigurationChanged. Text zoom is fixed at 100 percent, and zooming is turned
        // off.
        vb.pureBrowser.settings.setSupportMultipleWindows(false)
        vb.pureBrowser.settings.setLoadWithOverviewMode(true)
        vb.pureBrowser.settings.setSupportZoom(false)
        vb.pureBrowser.settings.setTextZoom(100)
        vb.pureBrowser.settings.setBuiltInZoomControls(false)
        vb.pureBrowser.settings.setJavaScriptEnabled(true)
        vb.pureBrowser.settings.setDomStorageEnabled(true)
        vb.pureBrowser.settings.setDatabaseEnabled(true)
        vb.pureBrowser.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        vb.pureBrowser.settings.cacheMode = WebSettings.LOAD_DEFAULT
        vb.pureBrowser.settings.allowContentAccess = true
        vb.pureBrowser.settings.setNeedInitialFocus(true)
        vb.pureBrowser.settings.allowFileAccess = true
        vb.pureBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // The chrome and page clients are installed before loadInitialContent loads any URL.
        vb.pureBrowser.webChromeClient = BrowserChromeClient(this)
        vb.pureBrowser.webViewClient = LoggingWebViewClient()
        // Page scripts reach BrowserJsBridge under the global name "comments".
        vb.pureBrowser.addJavascriptInterface(BrowserJsBridge(this), "comments")
        // A max of 100 matches the 0 to 100 range of WebView page progress.
        vb.pureBrowserProgress.max = 100
    }

    override fun loadInitialContent() {
        // The action bar title is set only when the title extra is non-null. The action bar exists
        // because setupToolbar ran earlier in onCreate.
        title?.let {
            supportActionBar?.let {
                it.title = this@PureBrowserActivity.title
            }
        }
        // Without a url extra nothing is loaded, and the WebView stays blank.
        url?.let { vb.pureBrowser.loadUrl(it) }
    }
}
