/*
 * Builds the about screen from the activity_about_us layout, and createBinding checks that every
 * required child view exists, reporting the first missing one instead of returning a binding.
 * setupViews sends clicks on the logo and on five rows to onClick. It also hides the business row
 * unless the OEM id is 1. onClick either counts logo taps, toggling the "loop_test" preference on
 * every eighth, or opens the terms or privacy page. The locale picks a Chinese or default URL, and
 * preview mode picks DebugFlags.openInBrowser over the in-app PureBrowserActivity. logoTapCount is
 * the only state the class keeps between clicks.
 */
package com.android.module.graphics.app

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.core.BenchmarkHelper
import app.core.DebugFlags
import app.core.ErrorReporter
import app.core.StringJoiner
import com.android.module.graphics.app.databinding.ActivityAboutUsBinding
import com.obmedor.benchmark.full.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.module.theme.base.BaseActivity
import com.module.theme.browser.PureBrowserActivity

class ActivityAboutUs : BaseActivity<ActivityAboutUsBinding>(), View.OnClickListener {
    
    /**
     * Counts logo taps since the last toggle. Only onClick changes it: it rises on each logo tap
     * and drops back to 0 once it reaches 8, so taps 1 to 7 do nothing visible and the 8th flips
     * the loop test.
     */
    var logoTapCount = 0
    
    // 设置工具栏
    override fun setupToolbar() {
        // Runs the base setup before changing the action bar. The ?. calls skip all three changes
        // when there is no action bar.
        super.setupToolbar()
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.about)
    }
    
    // 设置视图
    override fun setupViews() {
        // The activity handles every click itself, and onClick tells the sources apart by view id.
        binding.imageViewLogo.setOnClickListener(this)
        binding.viewGroupWebsite.setOnClickListener(this)
        binding.viewGroupSupport.setOnClickListener(this)
        binding.viewGroupBusiness.setOnClickListener(this)
        binding.viewGroupTOSPrivacy.setOnClickListener(this)
        binding.viewGroupPrivacyPolicy.setOnClickListener(this)
        // Only OEM id 1 shows the business row. Any other value, 0 included, hides it with GONE,
        // so it takes no space in the layout.
        val localOemId = BenchmarkHelper.getOemId(this)
        if (localOemId == 1) {
            binding.viewGroupBusiness.visibility = View.VISIBLE
        } else {
            binding.viewGroupBusiness.visibility = View.GONE
        }
    }
    
    // 加载初始数据 - 使用ViewBinding更新UI
    override fun loadInitialContent() {
        // Both texts are fixed strings, so the version shown is not read from the installed
        // package.
        binding.textViewVersionCode.text = "12.0.4"
        binding.textViewWebsiteValue.text = "https://www.vendor.example/"
    }
    
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.imageViewLogo -> {
                // 连续点击 Logo 8 次切换循环测试
                if (++logoTapCount != 8) {
                    return
                }
                // The stored flag defaults to false when absent, so the first toggle on a fresh
                // install turns loop testing on. apply() writes to disk asynchronously, so the
                // toast can show before the write lands.
                if (BenchmarkHelper.getDefaultPreferences(this).getBoolean("loop_test", false)) {
                    BenchmarkHelper.getDefaultPreferences(this).edit().putBoolean("loop_test", false).apply()
                    Toast.makeText(this, "Close Loop Test", Toast.LENGTH_LONG).show()
                } else {
                    BenchmarkHelper.getDefaultPreferences(this).edit().putBoolean("loop_test", true).apply()
                    Toast.makeText(this, "Open Loop Test", Toast.LENGTH_LONG).show()
                }
                // Resetting here means eight more taps are needed for the next toggle. For
                // example, taps 9 to 15 return early and tap 16 toggles back.
                logoTapCount = 0
            }
            R.id.ViewGroupWebsite -> {
            }
            R.id.ViewGroupSupport -> {
            }
            R.id.ViewGroupBusiness -> {
            }
            // The four terms and privacy paths differ only in the string resource and the title.
            // The locale picks the _cn resource or the default one, and preview mode picks the
            // external route over PureBrowserActivity.
            R.id.ViewGroupTOSPrivacy -> {
                if (BenchmarkHelper.isChineseLocale(this)) {
                    if (!BenchmarkHelper.isPreviewMode(this)) {
                        // The in-app path joins the base URL and the resource path through
                        // StringJoiner.join. The preview path below uses plain concatenation of
                        // the same two parts.
                        val encodeUrl = StringJoiner.join(
                            "https://www.vendor.example/",
                            getString(R.string.obmedor_tos_privacy_cn_url)
                        )
                        val title = getString(R.string.tos_privacy)
                        // titleEmpty tells the browser activity whether the title string is empty.
                        // With NEW_TASK plus CLEAR_TOP, if a PureBrowserActivity is already in the
                        // target task, the activities above it are cleared.
                        val startPureBrowserActivity = Intent(
                            this,
                            PureBrowserActivity::class.java
                        )
                            .putExtra("url", encodeUrl)
                            .putExtra("title", title)
                            .putExtra("titleEmpty", title.isEmpty())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(startPureBrowserActivity)
                    } else {
                        // Preview mode skips the in-app browser and passes the full URL to
                        // DebugFlags.openInBrowser.
                        DebugFlags.openInBrowser(
                            this,
                            "https://www.vendor.example/" + getString(R.string.obmedor_tos_privacy_cn_url)
                        )
                    }
                } else {
                    // Same steps as the Chinese branch above, using the default terms resource.
                    if (!BenchmarkHelper.isPreviewMode(this)) {
                        val encodeUrl = StringJoiner.join(
                            "https://www.vendor.example/",
                            getString(R.string.obmedor_tos_privacy_url)
                        )
                        val title = getString(R.string.tos_privacy)
                        val startPureBrowserActivity = Intent(
                            this,
                            PureBrowserActivity::class.java
                        )
                            .putExtra("url", encodeUrl)
                            .putExtra("title", title)
                            .putExtra("titleEmpty", title.isEmpty())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(startPureBrowserActivity)
                    } else {
                        DebugFlags.openInBrowser(
                            this,
                            "https://www.vendor.example/" + getString(R.string.obmedor_tos_privacy_url)
                        )
                    }
                }
            }
            R.id.ViewGroupPrivacyPolicy -> {
                // Mirrors the terms branch, using the privacy policy resources and the
                // privacy_policy title.
                if (BenchmarkHelper.isChineseLocale(this)) {
                    if (!BenchmarkHelper.isPreviewMode(this)) {
                        val encodeUrl = StringJoiner.join(
                            "https://www.vendor.example/",
                            getString(R.string.obmedor_privacy_policyl_cn_ur)
                        )
                        val title = getString(R.string.privacy_policy)
                        val startPureBrowserActivity = Intent(
                            this,
                            PureBrowserActivity::class.java
                        )
                            .putExtra("url", encodeUrl)
                            .putExtra("title", title)
                            .putExtra("titleEmpty", title.isEmpty())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(startPureBrowserActivity)
                    } else {
                        DebugFlags.openInBrowser(
                            this,
                            "https://www.vendor.example/" + getString(R.string.obmedor_privacy_policyl_cn_ur)
                        )
                    }
                } else {
                    if (!BenchmarkHelper.isPreviewMode(this)) {
                        val encodeUrl = StringJoiner.join(
                            "https://www.vendor.example/",
                            getString(R.string.obmedor_privacy_policy_url)
                        )
                        val title = getString(R.string.privacy_policy)
                        val startPureBrowserActivity = Intent(
                            this,
                            PureBrowserActivity::class.java
                        )
                            .putExtra("url", encodeUrl)
                            .putExtra("title", title)
                            .putExtra("titleEmpty", title.isEmpty())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(startPureBrowserActivity)
                    } else {
                        DebugFlags.openInBrowser(
                            this,
                            "https://www.vendor.example/" + getString(R.string.obmedor_privacy_policy_url)
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Inflates the layout without a parent, then looks up each required child in a fixed order.
     * missingId is set just before each lookup, so when one fails and return@run leaves the block,
     * it names that view. A full pass returns from createBinding inside run, so the code after the
     * block runs only on failure.
     */
    override fun createBinding(): ActivityAboutUsBinding? {
        val view = layoutInflater.inflate(R.layout.activity_about_us, null, false)
        // Starts at the first ID checked, so a failure on the very first lookup is already
        // reported under the right name.
        var missingId = R.id.TextViewObmedorCopyright
        // 依次检查布局中必需的控件，缺失时记录其 ID
        run {
            // Some views are only checked for presence and never passed to the binding, yet a
            // layout without them still fails here.
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewObmedorCopyright) == null) return@run
            missingId = R.id.TextViewBusinessName
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewBusinessName) == null) return@run
            missingId = R.id.TextViewPrivacyPolicyName
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewPrivacyPolicyName) == null) return@run
            missingId = R.id.TextViewRegistrationID1
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewRegistrationID1) == null) return@run
            missingId = R.id.TextViewRegistrationID2
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewRegistrationID2) == null) return@run
            missingId = R.id.TextViewSupportName
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewSupportName) == null) return@run
            missingId = R.id.TextViewTOSPrivacyName
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewTOSPrivacyName) == null) return@run
            missingId = R.id.TextViewWebsiteName
            if (ViewBindings.findChildViewById<TextView>(view, R.id.TextViewWebsiteName) == null) return@run
            missingId = R.id.TextViewWebsiteValue
            val textViewWebsiteValue =
                ViewBindings.findChildViewById<TextView>(view, R.id.TextViewWebsiteValue) ?: return@run
            missingId = R.id.ViewGroupBusiness
            val viewGroupBusiness =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ViewGroupBusiness) ?: return@run
            missingId = R.id.ViewGroupPrivacyPolicy
            val viewGroupPrivacyPolicy =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ViewGroupPrivacyPolicy) ?: return@run
            missingId = R.id.ViewGroupSupport
            val viewGroupSupport =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ViewGroupSupport) ?: return@run
            missingId = R.id.ViewGroupTOSPrivacy
            val viewGroupTOSPrivacy =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ViewGroupTOSPrivacy) ?: return@run
            missingId = R.id.ViewGroupWebsite
            val viewGroupWebsite =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ViewGroupWebsite) ?: return@run
            missingId = R.id.imageViewLogo
            val imageViewLogo =
                ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewLogo) ?: return@run
            missingId = R.id.textViewVersion
            if (ViewBindings.findChildViewById<TextView>(view, R.id.textViewVersion) == null) return@run
            missingId = R.id.textViewVersionCode
            val textViewVersionCode =
                ViewBindings.findChildViewById<TextView>(view, R.id.textViewVersionCode) ?: return@run
            missingId = R.id.toolbar
            val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar) ?: return@run
            // This cast is not checked. A toolbar view of another type throws ClassCastException
            // instead of reaching the error report below.
            val toolbar = toolbarView as MaterialToolbar
            // The root must be a LinearLayout or this cast throws. The binding receives only the
            // views the activity reads or changes.
            return ActivityAboutUsBinding(
                view as LinearLayout,
                textViewWebsiteValue,
                viewGroupBusiness,
                viewGroupPrivacyPolicy,
                viewGroupSupport,
                viewGroupTOSPrivacy,
                viewGroupWebsite,
                imageViewLogo,
                textViewVersionCode
            )
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        // Returning null leaves the missing binding for the caller to handle.
        ErrorReporter.nullPointer("Missing required view with ID: " + view.resources.getResourceName(missingId))
        return null
    }
}
