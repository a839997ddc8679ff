/*
 * Hosts one WebView page whose query string carries app-version and device fields, and wraps it in
 * native splash, error and fullscreen layers. Every load goes through loadPageSafely: it checks
 * connectivity, shows the splash, arms a 16-second timeout and calls loadUrl. The WebViewClient
 * callbacks then either dismiss the splash or pass a main-frame failure to showNetworkError. The
 * flags hasMainFrameError, isLoadingPage, splashDismissed and splashFinishing are shared by these
 * callbacks, the handler runnables and the network callback. A connectivity callback, live from
 * onStart to onStop, and a check in onResume schedule an automatic reload when the error overlay
 * is up and a network returns.
 */
package com.obmedor.benchmark.full.lite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * Every lateinit view field is read by callbacks and runnables, so all of them are assigned in
 * onCreate before setupWebView attaches any client or the first load starts; reading one earlier
 * would throw UninitializedPropertyAccessException.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * buildTargetUrl appends query parameters to this base address. shouldOverrideUrlLoading
         * keeps a link inside the WebView only when its host matches this host (with or without
         * the www prefix) and its path starts with /bm.
         */
        private const val BASE_PAGE_URL = "https://www.benchlab.example/bm/index.php"
        /**
         * loadTimeoutRunnable is posted with this delay by loadPageSafely. It fails the load
         * unless onPageCommitVisible, onPageFinished or showNetworkError removes it first.
         */
        private const val PAGE_LOAD_TIMEOUT_MS = 16_000L
        /**
         * Sets a lower bound on splash time. finishSplashSmoothly adds the unused part of this
         * span to the final progress animation, capped so that animation never runs longer than
         * 420 ms.
         */
        private const val MIN_SPLASH_MS = 450L
        /**
         * These Bundle keys are written in onSaveInstanceState and read in onCreate to decide
         * whether a restored WebView has to reload.
         */
        private const val STATE_MAIN_FRAME_ERROR = "hasMainFrameError"
        private const val STATE_LAST_URL = "lastAttemptedUrl"
    }

    /**
     * The field is reassigned in onRenderProcessGone to a new WebView. Code that must reach the
     * live view reads this field each time instead of keeping a reference, which could point at a
     * destroyed instance.
     */
    internal lateinit var webView: WebView
    private lateinit var fullscreenContainer: FrameLayout
    private lateinit var loadingOverlay: LinearLayout
    private lateinit var loadProgress: ProgressBar
    private lateinit var tvSplashPercent: TextView
    private lateinit var splashIcon: ImageView
    private lateinit var splashSub: TextView
    private lateinit var errorOverlay: LinearLayout
    private lateinit var errorCard: LinearLayout
    private lateinit var errorStatusBadge: TextView
    private lateinit var errorTitle: TextView
    private lateinit var errorDetail: TextView
    private lateinit var errorCodeChip: TextView
    private lateinit var retryBtn: LinearLayout
    private lateinit var retryBtnIcon: ImageView
    private lateinit var retryBtnText: TextView
    private lateinit var networkSettingsBtn: TextView
    private lateinit var errorFooter: TextView

    /**
     * Non-null while a page element is shown fullscreen. onShowCustomView refuses a second element
     * while this is set, and back navigation leaves fullscreen before doing anything else.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Holds the orientation that was requested before fullscreen locked it; exitCustomFullscreen
     * puts it back.
     */
    private var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Time of the back press that opened the two-second double-press exit window; zero means none
     * yet.
     */
    private var lastBackPressTime: Long = 0L

    /**
     * Trickle, timeout and auto-retry are all posted on this main-looper handler so they can be
     * cancelled by reference with removeCallbacks. onDestroy clears everything still pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set once the current main-frame load has failed. While it is set, the page callbacks and
     * progress updates cannot reveal the WebView or hide the error overlay. It is saved across
     * recreation.
     */
    private var hasMainFrameError = false
    /**
     * Address of the last real page. Error and blank addresses are kept out of it, so retries,
     * auto-retries and restores reload a content page.
     */
    private var lastAttemptedUrl: String = ""
    /**
     * True only between loadPageSafely starting a load and a commit, finish, error or timeout. The
     * timeout shows its error only while this is still true.
     */
    private var isLoadingPage = false
    /**
     * splashDismissed means the overlay is gone or fading out. Either it or splashFinishing stops
     * the trickle and the progress updates, and makes finishSplashSmoothly do nothing.
     */
    private var splashDismissed = false
    /**
     * True while the final run of the bar to 100% is in progress, before the fade-out starts.
     */
    private var splashFinishing = false
    private var splashStartTime = 0L
    /**
     * Splash progress in thousandths, from 0 to 1000, so 850 shows as 85%. It only moves forward,
     * because animateSplashProgress clamps every target to at least this value.
     */
    private var currentDisplayProgress = 0
    private var progressAnimator: ObjectAnimator? = null
    /**
     * Kept so the same callback object can be unregistered later. Null means none is registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private lateinit var deviceInfo: AndroidDeviceInfo

    /**
     * Moves the bar while the page reports little progress. Every 240 ms it adds 55 below 400, 30
     * below 650 and 12 above that, up to 850. Starting from 80 the bar goes 135, 190 and so on,
     * then slows. It reposts itself until the splash finishes, is dismissed or an error is set.
     */
    private val trickleRunnable = object : Runnable {
        override fun run() {
            if (splashDismissed || splashFinishing || hasMainFrameError) return
            if (currentDisplayProgress < 850) {
                val step = when {
                    currentDisplayProgress < 400 -> 55
                    currentDisplayProgress < 650 -> 30
                    else -> 12
                }
                // Near the cap the step is clipped. For example, 840 plus 12 becomes 850, and at
                // 850 the check above skips animating.
                animateSplashProgress((currentDisplayProgress + step).coerceAtMost(850), 220L)
            }
            // The runnable reposts even after reaching the cap, so the loop ends only through the
            // early return above or a removeCallbacks call in showSplashForLoad,
            // finishSplashSmoothly or hideSplashOnError.
            mainHandler.postDelayed(this, 240L)
        }
    }
    /**
     * Runs PAGE_LOAD_TIMEOUT_MS after loadPageSafely starts a load. The guard skips it once the
     * page has committed or an error is already shown. It uses offline wording when
     * isNetworkAvailable finds no usable network, otherwise timeout wording with
     * ERR_CONNECTION_TIMED_OUT.
     */
    private val loadTimeoutRunnable = Runnable {
        if (isLoadingPage && !hasMainFrameError) {
            // The error flag is set before stopLoading, so any page callbacks that follow the stop
            // return early and do not show the WebView.
            hasMainFrameError = true
            isLoadingPage = false
            // An exception from stopLoading is swallowed so the error overlay is still shown.
            try {
                webView.stopLoading()
            } catch (_: Exception) {
            }
            val offline = !isNetworkAvailable()
            showNetworkError(
                title = if (offline) "网络连接错误" else "连接超时",
                detail = if (offline) {
                    "当前未检测到可用的 Wi-Fi 或移动数据，请开启网络后点击重试。"
                } else {
                    "连接服务器耗时过长，可能是当前网络较弱或不稳定，请检查网络后重试。"
                },
                code = if (offline) "OFFLINE" else "ERR_CONNECTION_TIMED_OUT",
                isOffline = offline
            )
        }
    }
    /**
     * Posted by the network callback and by onResume after connectivity returns. It reloads only
     * if the error overlay is still visible and a network is usable when it runs. fromRetry is
     * false, so no retry animation or toast runs.
     */
    private val autoRetryRunnable = Runnable {
        if (errorOverlay.visibility == View.VISIBLE && isNetworkAvailable()) {
            loadPageSafely(lastAttemptedUrl.ifBlank { targetUrl }, fromRetry = false)
        }
    }

    /**
     * Builds the page address from the base address plus app flag, version code and name, and
     * device name, model and core count. appendQueryParameter percent-encodes each value. app_soc
     * is added only when the SoC string is non-empty.
     */
    private fun buildTargetUrl(info: AndroidDeviceInfo): String {
        return Uri.parse(BASE_PAGE_URL)
            .buildUpon()
            .appendQueryParameter("app", "1")
            .appendQueryParameter("app_ver_code", AppUpdateManager.getAppVersionCode(this).toString())
            .appendQueryParameter("app_ver_name", AppUpdateManager.getAppVersionName(this))
            .appendQueryParameter("app_device", info.combinedName)
            .appendQueryParameter("app_model", info.model)
            .appendQueryParameter("app_cores", info.cores.toString())
            .also { if (info.soc.isNotEmpty()) it.appendQueryParameter("app_soc", info.soc) }
            .build()
            .toString()
    }

    /**
     * Assigned once in onCreate before any load. It is the fallback wherever lastAttemptedUrl is
     * blank.
     */
    private lateinit var targetUrl: String

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen stays on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_main)

        // Device info is read first because buildTargetUrl, the splash subtitle, the footer and
        // the DeviceBridge getters all read deviceInfo directly.
        deviceInfo = DeviceHardwareReader.read(this)
        targetUrl = buildTargetUrl(deviceInfo)
        lastAttemptedUrl = targetUrl
        webView = findViewById(R.id.webView)
        fullscreenContainer = findViewById(R.id.fullscreenContainer)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        loadProgress = findViewById(R.id.loadProgress)
        tvSplashPercent = findViewById(R.id.tvSplashPercent)
        splashIcon = findViewById(R.id.splashIcon)
        splashSub = findViewById(R.id.splashSub)
        errorOverlay = findViewById(R.id.errorOverlay)
        errorCard = findViewById(R.id.errorCard)
        errorStatusBadge = findViewById(R.id.errorStatusBadge)
        errorTitle = findViewById(R.id.errorTitle)
        errorDetail = findViewById(R.id.errorDetail)
        errorCodeChip = findViewById(R.id.errorCodeChip)
        retryBtn = findViewById(R.id.retryBtn)
        retryBtnIcon = findViewById(R.id.retryBtnIcon)
        retryBtnText = findViewById(R.id.retryBtnText)
        networkSettingsBtn = findViewById(R.id.networkSettingsBtn)
        errorFooter = findViewById(R.id.errorFooter)
        splashSub.text = "${deviceInfo.combinedName} · ${deviceInfo.cores} 核"
        // removeSuffix drops a "-WebView" suffix for this label only. The query string in
        // targetUrl keeps the full version name.
        errorFooter.text = "BenchLab性能测评 v${AppUpdateManager.getAppVersionName(this).removeSuffix("-WebView")} · ${deviceInfo.combinedName}"
        // The error card is capped at 360 dp when the screen width minus 48 dp of margin is wider.
        // For example, at density 3.5 on a 1440 px screen the content width is 1440 − 168 = 1272
        // px, which is above the 1260 px cap, so the card gets 1260 px.
        val maxCardPx = (360 * resources.displayMetrics.density).toInt()
        val contentWidthPx = resources.displayMetrics.widthPixels - (48 * resources.displayMetrics.density).toInt()
        if (contentWidthPx > maxCardPx) {
            errorCard.layoutParams = errorCard.layoutParams.apply { width = maxCardPx }
        }
        // A manual retry passes fromRetry = true, so a retry that is still offline plays the icon
        // spin and badge pulse and shows a toast.
        retryBtn.setOnClickListener {
            loadPageSafely(lastAttemptedUrl.ifBlank { targetUrl }, fromRetry = true)
        }
        networkSettingsBtn.setOnClickListener { openNetworkSettings() }

        // Clients and bridges are attached before the first loadUrl, so no early page event is
        // missed.
        setupWebView()
        setupBackNavigation()

        // A fresh start loads the target. On recreation the splash is skipped and the WebView's
        // saved history is restored instead of reloading.
        if (savedInstanceState == null) {
            loadPageSafely(targetUrl, fromRetry = false)
        } else {
            splashDismissed = true
            loadingOverlay.visibility = View.GONE
            webView.restoreState(savedInstanceState)
            // Restored state may hold an error page or nothing. If offline, the error is shown
            // without a load attempt. Otherwise a blank or error page, or a saved error flag,
            // triggers a reload of the saved last address.
            if (!isNetworkAvailable() && isErrorOrBlankUrl(webView.url)) {
                showNetworkError(
                    title = "网络连接错误",
                    detail = "当前未检测到可用的 Wi-Fi 或移动数据，请开启网络后点击重试。",
                    code = "OFFLINE",
                    isOffline = true
                )
            } else if (isErrorOrBlankUrl(webView.url) || savedInstanceState.getBoolean(STATE_MAIN_FRAME_ERROR)) {
                // A missing saved address falls back to targetUrl.
                loadPageSafely(savedInstanceState.getString(STATE_LAST_URL) ?: targetUrl, fromRetry = false)
            }
        }
    }

    /**
     * Resets the splash to 8% (80 thousandths) and fades and scales the icon in. It starts the
     * trickle after 120 ms; removing any pending trickle first keeps two loops from running at
     * once.
     */
    private fun showSplashForLoad() {
        splashDismissed = false
        splashFinishing = false
        splashStartTime = System.currentTimeMillis()
        currentDisplayProgress = 80
        loadProgress.progress = 80
        tvSplashPercent.text = "8%"
        loadingOverlay.alpha = 1f
        loadingOverlay.visibility = View.VISIBLE
        splashIcon.scaleX = 0.88f
        splashIcon.scaleY = 0.88f
        splashIcon.alpha = 0.4f
        splashIcon.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(260)
            .setInterpolator(DecelerateInterpolator())
            .start()
        mainHandler.removeCallbacks(trickleRunnable)
        mainHandler.postDelayed(trickleRunnable, 120L)
    }

    /**
     * Animates the bar from the current value to the target over durationMs. The target is clamped
     * to the range from the current value to 1000, so progress never moves back: a target of 300
     * while the bar is at 500 animates 500 to 500. The previous animator is cancelled so two
     * animators never write currentDisplayProgress together.
     */
    private fun animateSplashProgress(
        targetThousand: Int,
        durationMs: Long,
        onComplete: (() -> Unit)? = null
    ) {
        val target = targetThousand.coerceIn(currentDisplayProgress, 1000)
        progressAnimator?.cancel()
        progressAnimator = ObjectAnimator.ofInt(loadProgress, "progress", currentDisplayProgress, target).apply {
            duration = durationMs
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Each frame writes the shared value. A cancelled animation therefore leaves
                // currentDisplayProgress where it stopped, and the next animation starts from
                // there.
                currentDisplayProgress = it.animatedValue as Int
                // The label uses integer division of thousandths by 10, so 857 shows as 85%.
                tvSplashPercent.text = "${(currentDisplayProgress / 10).coerceIn(0, 100)}%"
            }
            // onComplete is attached only when a caller passes one; today only
            // finishSplashSmoothly does, to start the fade-out.
            if (onComplete != null) {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onComplete()
                    }
                })
            }
        }
        progressAnimator?.start()
    }

    /**
     * Runs the bar to 100% and then fades the overlay. The guard means that onProgressChanged,
     * onPageCommitVisible and onPageFinished start it only once per load. The duration is the
     * remaining minimum splash time plus 200 ms, capped at 420 ms. After 100 ms of splash the
     * remainder is 350, giving 550, capped to 420. After 500 ms the remainder is 0, giving 200.
     */
    private fun finishSplashSmoothly() {
        if (splashDismissed || splashFinishing) return
        splashFinishing = true
        mainHandler.removeCallbacks(trickleRunnable)
        val elapsed = System.currentTimeMillis() - splashStartTime
        val remain = (MIN_SPLASH_MS - elapsed).coerceAtLeast(0L)
        animateSplashProgress(1000, (remain + 200L).coerceAtMost(420L)) {
            // Animator.cancel also delivers onAnimationEnd. This guard stops a cancelled finish
            // animation from fading the overlay. hideSplashOnError, for example, sets
            // splashDismissed before it cancels.
            if (splashDismissed) return@animateSplashProgress
            splashDismissed = true
            loadingOverlay.animate()
                .alpha(0f)
                .setDuration(180)
                .withEndAction {
                    // Alpha is restored after the view is hidden, so the overlay is not left
                    // transparent for its next appearance.
                    loadingOverlay.visibility = View.GONE
                    loadingOverlay.alpha = 1f
                }
                .start()
        }
    }

    /**
     * The error path hides the splash at once, with no fade.
     */
    private fun hideSplashOnError() {
        // splashDismissed is set before the animator is cancelled, so the completion callback that
        // the cancel delivers returns early at its guard.
        splashDismissed = true
        splashFinishing = false
        mainHandler.removeCallbacks(trickleRunnable)
        progressAnimator?.cancel()
        loadingOverlay.animate().cancel()
        loadingOverlay.visibility = View.GONE
        loadingOverlay.alpha = 1f
    }

    /**
     * Returns true for null, blank, about:blank, chrome-error pages and inline HTML data URLs,
     * comparing in lower case. Such addresses are kept out of lastAttemptedUrl, and page callbacks
     * for them are ignored.
     */
    private fun isErrorOrBlankUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return true
        val normalized = url.lowercase()
        return normalized == "about:blank" ||
            normalized.startsWith("chrome-error://") ||
            normalized.startsWith("data:text/html")
    }

    /**
     * Reports a usable network only if the active network has the INTERNET capability and a Wi-Fi,
     * cellular, Ethernet or VPN transport. No active network or no capabilities counts as offline.
     * A missing ConnectivityManager or any exception counts as online, so a load is still
     * attempted.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                (
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    )
        } catch (_: Exception) {
            true
        }
    }

    /**
     * This is the single entry point for page loads. A blank url falls back to targetUrl. Error or
     * blank addresses are still loaded but not remembered. The pending timeout and auto-retry are
     * cancelled first so an old timer cannot fail the new load.
     */
    private fun loadPageSafely(url: String, fromRetry: Boolean) {
        val target = url.ifBlank { targetUrl }
        if (!isErrorOrBlankUrl(target)) {
            lastAttemptedUrl = target
        }
        mainHandler.removeCallbacks(loadTimeoutRunnable)
        mainHandler.removeCallbacks(autoRetryRunnable)

        // When offline, no load is attempted; the error state is set and the offline error is
        // shown. On a manual retry with the overlay already visible, the icon spin, badge pulse
        // and toast show that the tap was handled.
        if (!isNetworkAvailable()) {
            hasMainFrameError = true
            isLoadingPage = false
            if (fromRetry && errorOverlay.visibility == View.VISIBLE) {
                retryBtnIcon.animate().cancel()
                retryBtnIcon.rotation = 0f
                retryBtnIcon.animate()
                    .rotation(360f)
                    .setDuration(420)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
                errorStatusBadge.animate().cancel()
                errorStatusBadge.scaleX = 0.92f
                errorStatusBadge.scaleY = 0.92f
                errorStatusBadge.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(220)
                    .start()
                Toast.makeText(this, "当前仍无网络连接，请先开启 Wi-Fi 或移动数据", Toast.LENGTH_SHORT).show()
            }
            showNetworkError(
                title = "网络连接错误",
                detail = "当前未检测到可用的 Wi-Fi 或移动数据，请开启网络后点击重试。",
                code = "OFFLINE",
                isOffline = true
            )
            return
        }

        // When online, the flags are reset before the overlay is hidden. The WebView is made
        // INVISIBLE rather than GONE, so it keeps its layout while loading behind the splash. The
        // timeout is armed before loadUrl.
        hasMainFrameError = false
        isLoadingPage = true
        retryBtnText.text = "重试连接"
        hideErrorOverlay()
        webView.visibility = View.INVISIBLE
        showSplashForLoad()
        mainHandler.postDelayed(loadTimeoutRunnable, PAGE_LOAD_TIMEOUT_MS)
        webView.loadUrl(target)
    }

    /**
     * All error paths show their error here. It hides the splash, cancels the timeout, hides the
     * WebView and fills in the texts. A blank code hides the chip.
     */
    private fun showNetworkError(
        title: String,
        detail: String,
        code: String,
        isOffline: Boolean
    ) {
        hideSplashOnError()
        mainHandler.removeCallbacks(loadTimeoutRunnable)
        webView.visibility = View.INVISIBLE
        errorTitle.text = title
        errorDetail.text = detail
        retryBtnText.text = "重试连接"
        if (code.isNotBlank()) {
            errorCodeChip.text = code
            errorCodeChip.visibility = View.VISIBLE
        } else {
            errorCodeChip.visibility = View.GONE
        }
        if (isOffline) {
            errorStatusBadge.text = "● 当前无网络连接"
            errorStatusBadge.setTextColor(Color.parseColor("#fca5a5"))
            errorStatusBadge.setBackgroundResource(R.drawable.bg_error_badge_offline)
        } else {
            errorStatusBadge.text = "● 服务器连接异常"
            errorStatusBadge.setTextColor(Color.parseColor("#fca5a5"))
            errorStatusBadge.setBackgroundResource(R.drawable.bg_error_badge_offline)
        }
        // The fade and slide-in run only when the overlay was hidden. A second error while it is
        // showing just replaces the texts and badge.
        if (errorOverlay.visibility != View.VISIBLE) {
            errorOverlay.visibility = View.VISIBLE
            errorOverlay.alpha = 0f
            // The card starts 18 dp lower and slides up, for example 54 px at density 3.
            errorCard.translationY = 18f * resources.displayMetrics.density
            errorOverlay.animate()
                .alpha(1f)
                .setDuration(220)
                .setInterpolator(DecelerateInterpolator())
                .start()
            errorCard.animate()
                .translationY(0f)
                .setDuration(260)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    /**
     * Cancels any pending auto-retry and any running overlay or card animation. It then resets
     * alpha and offset so the next showNetworkError animation starts from known values.
     */
    private fun hideErrorOverlay() {
        mainHandler.removeCallbacks(autoRetryRunnable)
        errorOverlay.animate().cancel()
        errorCard.animate().cancel()
        errorOverlay.visibility = View.GONE
        errorOverlay.alpha = 1f
        errorCard.translationY = 0f
    }

    /**
     * Tries settings screens from most specific to most general: the internet connectivity panel
     * on Android 10 and later, then wireless, Wi-Fi and main settings. The first one that starts
     * ends the loop. The toast appears only if every attempt throws.
     */
    private fun openNetworkSettings() {
        val intents = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
            }
            add(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            add(Intent(Settings.ACTION_WIFI_SETTINGS))
            add(Intent(Settings.ACTION_SETTINGS))
        }
        for (intent in intents) {
            try {
                startActivity(intent)
                return
            } catch (_: Exception) {
            }
        }
        Toast.makeText(this, "请在系统设置中检查网络连接", Toast.LENGTH_SHORT).show()
    }

    /**
     * Maps a WebView error to a title, detail and code. Being offline, or a description containing
     * INTERNET_DISCONNECTED, takes priority over the numeric code. In that branch the chip shows
     * the description without "net::" if it contains ERR_, otherwise OFFLINE.
     */
    private fun describeWebError(errorCode: Int, rawDescription: String?): Triple<String, String, String> {
        val description = rawDescription?.trim().orEmpty()
        val normalized = description.uppercase()
        if (!isNetworkAvailable() || normalized.contains("ERR_INTERNET_DISCONNECTED")) {
            return Triple(
                "网络连接错误",
                "当前未检测到可用的 Wi-Fi 或移动数据，请检查网络开关后点击重试。",
                if (normalized.contains("ERR_")) description.removePrefix("net::") else "OFFLINE"
            )
        }
        // The code is the trimmed description without a leading "net::", or ERROR_ plus the number
        // when the description is blank. For example, "net::ERR_NAME_NOT_RESOLVED" gives
        // ERR_NAME_NOT_RESOLVED and selects the DNS message below.
        val code = description.removePrefix("net::").ifBlank { "ERROR_$errorCode" }
        // The branches are tested in order. "ERR_CONNECTION_TIMED_OUT" gets the timeout text
        // because the timeout test runs before the connect test. "ERR_CERT_DATE_INVALID" matches
        // the SSL branch through CERT.
        return when {
            errorCode == WebViewClient.ERROR_TIMEOUT || normalized.contains("TIMED_OUT") -> Triple(
                "网络连接超时",
                "连接评测服务器超时，可能是当前网络信号较弱，请稍后重试。",
                code
            )
            errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                normalized.contains("NAME_NOT_RESOLVED") -> Triple(
                "网络连接错误",
                "无法解析服务器地址，请检查当前 Wi-Fi / 移动数据或 DNS 设置后重试。",
                code
            )
            errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                normalized.contains("SSL") ||
                normalized.contains("CERT") -> Triple(
                "安全连接失败",
                "HTTPS 握手未通过，请检查手机系统时间或网络代理设置后重试。",
                code
            )
            errorCode == WebViewClient.ERROR_CONNECT ||
                normalized.contains("CONNECTION_REFUSED") ||
                normalized.contains("CONNECTION_RESET") -> Triple(
                "网络连接错误",
                "无法连接到评测服务器，请检查网络环境或稍后重试。",
                code
            )
            else -> Triple(
                "网络连接错误",
                "页面加载失败，请检查网络连接状态后点击重试。",
                code
            )
        }
    }

    /**
     * Registers one callback for networks with the INTERNET capability; the null check stops
     * repeated onStart calls from registering twice. The callbacks arrive off the main thread, so
     * views are touched only inside runOnUiThread. If registration throws, networkCallback stays
     * null and the next onStart tries again.
     */
    private fun registerNetworkMonitor() {
        if (networkCallback != null) return
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val callback = object : ConnectivityManager.NetworkCallback() {
                // Any matching network coming up schedules a reload 650 ms later, but only while
                // an error is showing. Removing the pending retry first means several onAvailable
                // calls in a row produce a single reload.
                override fun onAvailable(network: Network) {
                    runOnUiThread {
                        if (errorOverlay.visibility == View.VISIBLE && hasMainFrameError) {
                            errorStatusBadge.text = "● 网络已恢复，正在重连..."
                            errorStatusBadge.setTextColor(Color.parseColor("#6ee7b7"))
                            errorStatusBadge.setBackgroundResource(R.drawable.bg_error_badge_online)
                            mainHandler.removeCallbacks(autoRetryRunnable)
                            mainHandler.postDelayed(autoRetryRunnable, 650L)
                        }
                    }
                }

                // onLost may report just one of several networks. The badge turns to offline and
                // the pending retry is dropped only if isNetworkAvailable also finds no usable
                // network.
                override fun onLost(network: Network) {
                    runOnUiThread {
                        if (errorOverlay.visibility == View.VISIBLE && !isNetworkAvailable()) {
                            mainHandler.removeCallbacks(autoRetryRunnable)
                            errorStatusBadge.text = "● 当前无网络连接"
                            errorStatusBadge.setTextColor(Color.parseColor("#fca5a5"))
                            errorStatusBadge.setBackgroundResource(R.drawable.bg_error_badge_offline)
                        }
                    }
                }
            }
            cm.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                callback
            )
            networkCallback = callback
        } catch (_: Exception) {
        }
    }

    /**
     * The field is cleared before unregistering, so even if unregistering throws,
     * registerNetworkMonitor can register afresh. onStop and onDestroy both call this; the null
     * check makes the second call do nothing.
     */
    private fun unregisterNetworkMonitor() {
        val callback = networkCallback ?: return
        networkCallback = null
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            cm.unregisterNetworkCallback(callback)
        } catch (_: Exception) {
        }
    }

    /**
     * Applies settings, cookies, bridges and clients to the current webView instance.
     * onRenderProcessGone calls it again for the replacement view, because none of this carries
     * over from the old instance.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setupWebView() {
        webView.setBackgroundColor(Color.parseColor("#090d16"))
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.allowFileAccess = false
        settings.allowContentAccess = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = false
        }

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        // The page sees these objects as window.AndroidExport and window.AndroidDevice. The
        // injected export script checks for AndroidExport before wrapping downloadBlob.
        webView.addJavascriptInterface(ExportBridge(), "AndroidExport")
        webView.addJavascriptInterface(DeviceBridge(), "AndroidDevice")

        // blob: addresses exist only inside the page, so they are left to the injected
        // downloadBlob wrapper and ExportBridge.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            if (url.startsWith("blob:")) return@setDownloadListener
            try {
                // Other downloads go to the system DownloadManager and land in the public
                // Downloads folder. The file name is guessed from the URL, Content-Disposition and
                // MIME type. Any failure is reported in a toast with the exception message.
                val request = DownloadManager.Request(Uri.parse(url))
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
                request.setMimeType(mimetype)
                request.addRequestHeader("User-Agent", userAgent)
                request.setTitle(fileName)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                Toast.makeText(this, "开始下载: $fileName", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        webView.webViewClient = object : WebViewClient() {
            // Links to the page's own host with a /bm path stay in the WebView (return false)
            // while online. While offline they are blocked, the link is remembered for retry and
            // the offline error is shown. Any other address is handed to an external app; if no
            // app can take it, returning false lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url ?: return false
                val host = url.host?.lowercase().orEmpty()
                val path = url.path?.lowercase().orEmpty()
                if (host == "www.benchlab.example" || host == "benchlab.example") {
                    if (path.startsWith("/bm")) {
                        if (!isNetworkAvailable()) {
                            lastAttemptedUrl = url.toString()
                            hasMainFrameError = true
                            isLoadingPage = false
                            showNetworkError(
                                title = "网络连接错误",
                                detail = "当前未检测到可用的 Wi-Fi 或移动数据，请开启网络后点击重试。",
                                code = "OFFLINE",
                                isOffline = true
                            )
                            return true
                        }
                        return false
                    }
                }
                return try {
                    startActivity(Intent(Intent.ACTION_VIEW, url))
                    true
                } catch (_: Exception) {
                    false
                }
            }

            // Records each real page as it starts, so redirects and in-page navigation update the
            // retry target.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (!isErrorOrBlankUrl(url) && !url.isNullOrBlank()) {
                    lastAttemptedUrl = url
                }
            }

            // The page has drawn, so the splash is dismissed and the WebView shown. onPageFinished
            // repeats this work because either callback may come first; the removed timeout and
            // finishSplashSmoothly's guard make the second call harmless. Both are skipped while
            // an error is set, so an error page cannot hide the overlay.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                if (hasMainFrameError || isErrorOrBlankUrl(url)) return
                mainHandler.removeCallbacks(loadTimeoutRunnable)
                isLoadingPage = false
                webView.visibility = View.VISIBLE
                hideErrorOverlay()
                finishSplashSmoothly()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (hasMainFrameError || isErrorOrBlankUrl(url)) return
                mainHandler.removeCallbacks(loadTimeoutRunnable)
                isLoadingPage = false
                webView.visibility = View.VISIBLE
                hideErrorOverlay()
                finishSplashSmoothly()
                // The export hook is injected after the page finishes, so it can wrap a
                // downloadBlob function the page has defined by then. The script's window flag
                // makes repeated injections on the same document do nothing.
                injectNativeExportBridge()
            }

            // Only main-frame failures count; subresource errors are ignored. Offline styling is
            // chosen when no network is usable, or when the code is OFFLINE or contains
            // INTERNET_DISCONNECTED.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame != true) return
                hasMainFrameError = true
                isLoadingPage = false
                val failedUrl = request.url?.toString()
                if (!isErrorOrBlankUrl(failedUrl) && !failedUrl.isNullOrBlank()) {
                    lastAttemptedUrl = failedUrl
                }
                val (title, detail, code) = describeWebError(
                    errorCode = error?.errorCode ?: ERROR_UNKNOWN,
                    rawDescription = error?.description?.toString()
                )
                val offlineMode = !isNetworkAvailable() || code == "OFFLINE" ||
                    code.contains("INTERNET_DISCONNECTED")
                showNetworkError(title, detail, code, offlineMode)
            }

            // Only main-frame responses with status 500 or above become errors; 4xx pages and
            // subresource errors are left to the page. The chip then shows, for example, "HTTP
            // 503".
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode = errorResponse?.statusCode ?: return
                if (request?.isForMainFrame != true || statusCode < 500) return
                hasMainFrameError = true
                isLoadingPage = false
                val failedUrl = request.url?.toString()
                if (!isErrorOrBlankUrl(failedUrl) && !failedUrl.isNullOrBlank()) {
                    lastAttemptedUrl = failedUrl
                }
                showNetworkError(
                    title = "服务器响应异常",
                    detail = "评测服务器暂时不可用，请稍后点击重试。",
                    code = "HTTP $statusCode",
                    isOffline = false
                )
            }

            // Returning true reports the renderer crash as handled, so the app process is not
            // killed. The replacement view reuses the old id, child index and layout params so the
            // surrounding layout stays the same.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                Toast.makeText(this@MainActivity, "渲染进程已重置，正在恢复页面...", Toast.LENGTH_SHORT).show()
                // The dead WebView can't be used again: a new one takes its place and setup.
                val dead = webView
                val parent = dead.parent as ViewGroup
                val index = parent.indexOfChild(dead)
                parent.removeView(dead)
                dead.destroy()
                webView = WebView(this@MainActivity).also { it.id = R.id.webView }
                parent.addView(webView, index, dead.layoutParams)
                // Settings, bridges and clients belong to each WebView instance, so setupWebView
                // runs again before the last address is reloaded.
                setupWebView()
                val retryUrl = lastAttemptedUrl.ifBlank { targetUrl }
                loadPageSafely(retryUrl, fromRetry = false)
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Maps WebView progress (0 to 100) to thousandths by multiplying by 9 and clamping to
            // 100–920, so 50 becomes 450. A value below the current bar is ignored, so the trickle
            // is never pulled back. At 90 or more on a real page, the splash starts finishing
            // early.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (hasMainFrameError || splashDismissed || splashFinishing) return
                val displayTarget = (newProgress * 9).coerceIn(100, 920)
                if (displayTarget > currentDisplayProgress) {
                    animateSplashProgress(displayTarget, 160L)
                }
                if (newProgress >= 90 && !isErrorOrBlankUrl(view?.url)) {
                    finishSplashSmoothly()
                }
            }

            // Only one fullscreen element is allowed; a second request is refused through its own
            // callback. The element fills the fullscreen container, the current orientation is
            // locked, the WebView is hidden and the system bars are hidden.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                customView = view
                customViewCallback = callback
                originalOrientation = requestedOrientation
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                fullscreenContainer.addView(
                    view,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                fullscreenContainer.visibility = View.VISIBLE
                webView.visibility = View.GONE
                setImmersiveMode(true)
            }

            override fun onHideCustomView() {
                exitCustomFullscreen()
            }

            // JavaScript dialogs are shown as native dialogs. Every way out confirms or cancels
            // the JsResult, since the page's script stays blocked until it is resolved.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(message ?: "")
                    .setPositiveButton("确定") { _, _ -> result?.confirm() }
                    .setOnCancelListener { result?.cancel() }
                    .show()
                return true
            }

            // OK confirms, while Cancel, back or tapping outside all cancel, so the page's
            // confirm() returns false in those cases.
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(message ?: "")
                    .setPositiveButton("确定") { _, _ -> result?.confirm() }
                    .setNegativeButton("取消") { _, _ -> result?.cancel() }
                    .setOnCancelListener { result?.cancel() }
                    .show()
                return true
            }

            // The message becomes the dialog title. The EditText starts with the page's default
            // value, and its text on OK is the value that prompt() returns.
            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                val input = EditText(this@MainActivity).apply {
                    setText(defaultValue ?: "")
                }
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(message ?: "")
                    .setView(input)
                    .setPositiveButton("确定") { _, _ -> result?.confirm(input.text.toString()) }
                    .setNegativeButton("取消") { _, _ -> result?.cancel() }
                    .setOnCancelListener { result?.cancel() }
                    .show()
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }
        }
    }

    /**
     * Wraps the page's downloadBlob. The blob is read as a data URL, and the base64 part after the
     * first comma goes to AndroidExport.saveBase64File with a default file name and MIME type. If
     * setting up the read throws, the original function runs instead.
     */
    private fun injectNativeExportBridge() {
        val js = """
            (function() {
                if (window.__benchlabExportBridgeReady) return;
                window.__benchlabExportBridgeReady = true;
                if (typeof window.downloadBlob === 'function' && window.AndroidExport) {
                    var origDownloadBlob = window.downloadBlob;
                    window.downloadBlob = function(blob, filename) {
                        try {
                            var reader = new FileReader();
                            reader.onloadend = function() {
                                var res = reader.result || '';
                                var comma = res.indexOf(',');
                                var b64 = comma >= 0 ? res.slice(comma + 1) : res;
                                window.AndroidExport.saveBase64File(b64, filename || 'benchlab_export.dat', (blob && blob.type) ? blob.type : 'application/octet-stream');
                            };
                            reader.readAsDataURL(blob);
                        } catch (e) {
                            origDownloadBlob(blob, filename);
                        }
                    };
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    /**
     * Methods called from JavaScript run on a WebView background thread rather than the main
     * thread, so toasts here are posted with runOnUiThread.
     */
    inner class ExportBridge {
        @JavascriptInterface
        fun saveBase64File(base64Data: String, fileName: String, mimeType: String) {
            val ctx = this@MainActivity
            try {
                // Replaces characters not allowed in file names with underscores, so "a/b:c.csv"
                // becomes "a_b_c.csv".
                val safeName = fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
                val bytes = Base64.decode(base64Data, Base64.DEFAULT)
                // On Android 10 and later the file is written through MediaStore into a subfolder
                // of Downloads. Older versions write straight into the public Downloads directory
                // and create the subfolder if needed. A null insert, bad base64 or a failed write
                // all end in the failure toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/BenchLab")
                    }
                    val uri = ctx.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                        ?: throw IllegalStateException("MediaStore 写入失败")
                    ctx.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
                } else {
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BenchLab")
                    if (!dir.exists()) dir.mkdirs()
                    FileOutputStream(File(dir, safeName)).use { it.write(bytes) }
                }
                runOnUiThread {
                    Toast.makeText(ctx, "已导出至 Downloads/BenchLab/$safeName", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(ctx, "导出失败: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Exposes device data and control methods to the page. These also run on the bridge thread, so
     * anything that starts an activity is wrapped in runOnUiThread.
     */
    inner class DeviceBridge {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun getInfoJson(): String {
            // The battery temperature is read fresh on each call and passed, possibly null, into
            // the JSON built from the cached deviceInfo.
            val temp = DeviceHardwareReader.readLiveBatteryTempC(this@MainActivity)
            return deviceInfo.toBenchJsonString(temp)
        }

        /** 完整硬件诊断 JSON */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun getFullDiagnosticsJson(): String {
            return DeviceHardwareReader.readFullDiagnosticsJson(this@MainActivity, deviceInfo)
        }

        /**
         * A null temperature reading becomes -999.0, so the page always receives a number.
         */
        @JavascriptInterface
        fun getLiveTempC(): Double = DeviceHardwareReader.readLiveBatteryTempC(this@MainActivity) ?: -999.0

        @JavascriptInterface
        fun getDeviceName(): String = deviceInfo.combinedName

        @JavascriptInterface
        fun getModel(): String = deviceInfo.model

        @JavascriptInterface
        fun getSoc(): String = deviceInfo.soc

        @JavascriptInterface
        fun getCores(): Int = deviceInfo.cores

        @JavascriptInterface
        fun startLiveSensors() {
            LiveSensorMonitor.start(this@MainActivity)
        }

        @JavascriptInterface
        fun stopLiveSensors() {
            LiveSensorMonitor.stop()
        }

        @JavascriptInterface
        fun canDrawOverlays(): Boolean = FloatingMonitorService.canDrawOverlays(this@MainActivity)

        @JavascriptInterface
        fun isOverlayRunning(): Boolean = FloatingMonitorService.isRunning()

        /**
         * Switches to the UI thread, then opens this app's overlay-permission screen only if the
         * permission is not yet granted. If that screen cannot be opened, a toast explains where
         * to enable it.
         */
        @JavascriptInterface
        fun requestOverlayPermission() {
            runOnUiThread {
                val ctx = this@MainActivity
                if (!Settings.canDrawOverlays(ctx)) {
                    try {
                        ctx.startActivity(
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${ctx.packageName}"))
                        )
                        Toast.makeText(ctx, "请开启「显示在其他应用上层」权限后返回", Toast.LENGTH_LONG).show()
                    } catch (_: Exception) {
                        Toast.makeText(ctx, "请在系统设置中为本应用开启悬浮窗权限", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        /**
         * Without overlay permission it asks for it and returns false, so the page knows nothing
         * was started. Otherwise it starts the service and returns true.
         */
        @JavascriptInterface
        fun startOverlay(): Boolean {
            if (!FloatingMonitorService.canDrawOverlays(this@MainActivity)) {
                requestOverlayPermission()
                return false
            }
            FloatingMonitorService.startOverlay(this@MainActivity)
            return true
        }

        @JavascriptInterface
        fun stopOverlay() {
            FloatingMonitorService.stopOverlay(this@MainActivity)
        }

        /**
         * Returns the new running state: false after stopping, or startOverlay's result when
         * starting.
         */
        @JavascriptInterface
        fun toggleOverlay(): Boolean {
            return if (FloatingMonitorService.isRunning()) {
                FloatingMonitorService.stopOverlay(this@MainActivity)
                false
            } else {
                startOverlay()
            }
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun getOverlayConfigJson(): String {
            return FloatingMonitorService.readConfigJson(this@MainActivity).toString()
        }

        /**
         * The config is saved before the service is notified, so a running overlay reads the new
         * values.
         */
        @JavascriptInterface
        fun updateOverlayConfigJson(jsonStr: String) {
            FloatingMonitorService.saveConfigFromJson(this@MainActivity, jsonStr)
            FloatingMonitorService.notifyConfigUpdated(this@MainActivity)
        }

        @JavascriptInterface
        fun getAppVersionCode(): Int = AppUpdateManager.getAppVersionCode(this@MainActivity)

        @JavascriptInterface
        fun getAppVersionName(): String = AppUpdateManager.getAppVersionName(this@MainActivity)

        /** 下载并安装新版 APK，进度回传给网页 */
        @JavascriptInterface
        fun downloadAndInstallUpdate(apkUrl: String) {
            // Each progress callback is forwarded on the UI thread to the page's
            // onAppUpdateProgress, if the page defines it. Every argument is turned into a string
            // and JSON-quoted, so null becomes "" and 42 becomes "42". This keeps the generated
            // script valid whatever the message contains.
            AppUpdateManager.startDownloadAndInstall(
                this@MainActivity,
                apkUrl
            ) { status, progress, downloaded, total, message ->
                runOnUiThread {
                    val args = listOf(status, progress, downloaded, total, message)
                        .joinToString(",") { JSONObject.quote(it?.toString() ?: "") }
                    webView.evaluateJavascript(
                        "typeof onAppUpdateProgress === 'function' && onAppUpdateProgress($args);",
                        null
                    )
                }
            }
        }

        @JavascriptInterface
        fun cancelUpdateDownload() {
            AppUpdateManager.cancelDownload()
        }

        /** 在外部浏览器打开 URL */
        @JavascriptInterface
        fun openInExternalBrowser(url: String) {
            val ctx = this@MainActivity
            // The address is trimmed and opened with ACTION_VIEW on the UI thread. If no app can
            // open it, the exception message is shown in a toast.
            ctx.runOnUiThread {
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())))
                } catch (e: Exception) {
                    Toast.makeText(ctx, "无法打开浏览器: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Undoes onShowCustomView: shows the bars, removes the element, shows the WebView, tells the
     * page its element was hidden (ignoring errors from that call) and restores the orientation.
     * It does nothing when not in fullscreen.
     */
    private fun exitCustomFullscreen() {
        val view = customView ?: return
        setImmersiveMode(false)
        fullscreenContainer.removeView(view)
        fullscreenContainer.visibility = View.GONE
        webView.visibility = View.VISIBLE
        customView = null
        try {
            customViewCallback?.onCustomViewHidden()
        } catch (_: Exception) {
        }
        customViewCallback = null
        requestedOrientation = originalOrientation
    }

    /**
     * While hidden, the bars can be shown briefly by a swipe and then hide again.
     */
    private fun setImmersiveMode(enable: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (enable) {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Two presses within 2000 ms finish the activity; a single press records the time and shows a
     * hint. Presses at t and t+1500 exit. Presses at t and t+2500 only show the hint again and
     * restart the window.
     */
    private fun handleExitDoubleBack() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime < 2000) {
            finish()
        } else {
            lastBackPressTime = now
            Toast.makeText(this, "再按一次返回键退出 BenchLab性能测评", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back is handled in this order: leave fullscreen; if an error is showing, go straight to
     * double-press exit; otherwise ask the page to close an open modal. Only when no modal was
     * closed does it go back in history, or start the exit when there is none.
     */
    private fun setupBackNavigation() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (customView != null) {
                        exitCustomFullscreen()
                        return
                    }
                    if (errorOverlay.visibility == View.VISIBLE || hasMainFrameError) {
                        handleExitDoubleBack()
                        return
                    }
                    // 先关闭网页内已打开的弹窗，没有弹窗时再后退或退出
                    val js = """
                        (function() {
                            var ids = ['detailModal', 'searchModal', 'envHintModal', 'cpuProbeModal', 'appUpdateModal'];
                            for (var i = 0; i < ids.length; i++) {
                                var el = document.getElementById(ids[i]);
                                if (el && el.classList.contains('active')) {
                                    if (ids[i] === 'searchModal' && typeof closeSearch === 'function') closeSearch();
                                    else if (ids[i] === 'envHintModal' && typeof closeEnvHint === 'function') closeEnvHint();
                                    else if (ids[i] === 'cpuProbeModal' && typeof cancelCpuProbe === 'function') cancelCpuProbe();
                                    else if (ids[i] === 'appUpdateModal' && typeof closeAppUpdateModal === 'function') closeAppUpdateModal();
                                    else el.classList.remove('active');
                                    return 'closed';
                                }
                            }
                            return 'none';
                        })();
                    """.trimIndent()
                    // evaluateJavascript returns the result as JSON, for example "\"closed\"" with
                    // quotes, so the check uses contains. The callback runs on the main thread,
                    // where the WebView may be used directly.
                    webView.evaluateJavascript(js) { result ->
                        if (result != null && result.contains("closed")) return@evaluateJavascript
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            handleExitDoubleBack()
                        }
                    }
                }
            }
        )
    }

    /**
     * Saves the WebView history along with the error flag and last address. onCreate reads them to
     * decide whether the restored page has to reload.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
        outState.putBoolean(STATE_MAIN_FRAME_ERROR, hasMainFrameError)
        outState.putString(STATE_LAST_URL, lastAttemptedUrl)
    }

    /**
     * The network monitor is active only from onStart to onStop; onResume covers connectivity that
     * returned while the monitor was off.
     */
    override fun onStart() {
        super.onStart()
        registerNetworkMonitor()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        // Resuming also checks for an update install that is still pending. If an error is showing
        // and a network is now usable, a reload is scheduled after 450 ms.
        AppUpdateManager.checkPendingInstallOnResume(this)
        if (errorOverlay.visibility == View.VISIBLE && hasMainFrameError && isNetworkAvailable()) {
            errorStatusBadge.text = "● 网络已恢复，正在重连..."
            errorStatusBadge.setTextColor(Color.parseColor("#6ee7b7"))
            errorStatusBadge.setBackgroundResource(R.drawable.bg_error_badge_online)
            mainHandler.removeCallbacks(autoRetryRunnable)
            mainHandler.postDelayed(autoRetryRunnable, 450L)
        }
    }

    /**
     * Live sensors stop whenever the activity leaves the foreground, so the page has to call
     * startLiveSensors again after resume.
     */
    override fun onPause() {
        LiveSensorMonitor.stop()
        super.onPause()
        webView.onPause()
    }

    override fun onStop() {
        // The monitor is unregistered before super.onStop so no connectivity callback updates
        // views while the activity is stopped.
        unregisterNetworkMonitor()
        super.onStop()
    }

    /**
     * All pending handler work is removed so no runnable touches views after destruction. The
     * animator is cancelled and the WebView destroyed before super.onDestroy.
     */
    override fun onDestroy() {
        unregisterNetworkMonitor()
        LiveSensorMonitor.stop()
        mainHandler.removeCallbacksAndMessages(null)
        progressAnimator?.cancel()
        progressAnimator = null
        webView.destroy()
        super.onDestroy()
    }
}
