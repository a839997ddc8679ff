/*
 * Displays two FPS results, coastline and marooned, and starts or hands off to the package stored
 * by BenchmarkHelper. Both readIntentExtras and onNewIntent pass the intent to handleLaunchIntent.
 * When the intent has open_source equal to 1, handleLaunchIntent clears prefs, saves the target
 * package and broadcasts an ALLOW_RUNNING action to that package's receiver; otherwise it shows
 * the policy dialog. showTestResults then fills the labels from saved files or from intent extras,
 * saving any new values. The start button checks that the target package is installed and recent
 * enough, then opens it or falls back to BenchmarkHelper.launchBenchmark.
 */
package com.android.module.graphics.app

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.core.BenchmarkHelper
import app.core.DebugFlags
import app.media.DialogClickHandler
import com.android.module.graphics.app.databinding.ActivityTransferBinding
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity

/**
 * TransferActivity handles test results display and test launching.
 */
class TransferActivity : BaseActivity<ActivityTransferBinding>(), View.OnClickListener {

    /**
     * With a null intent only the dialog appears, because showTestResults does nothing for null.
     */
    fun handleLaunchIntent(intent: Intent?) {
        if (intent == null) {
            BenchmarkHelper.showPrivacyPolicyDialog(this, false)
            showTestResults(intent)
            return
        }

        // A missing extra reads as 0, so only an explicit 1 takes the hand-off path.
        val openSource = intent.getIntExtra("open_source", 0)
        if (openSource == 1) {
            if (intent.getBooleanExtra("delete_prefs", false)) {
                BenchmarkHelper.clearPlayerPrefs(applicationContext, true)
            } else {
                BenchmarkHelper.clearPlayerPrefs(applicationContext, false)
            }
            // The package must be saved first, because every getMainApplicationId call below reads
            // it back.
            BenchmarkHelper.saveMainApplicationId(
                this, intent.getStringExtra("bench_package")
            )
            try {
                val openIntent = Intent()
                openIntent.setPackage(BenchmarkHelper.getMainApplicationId(this))
                // If the package context can't be created, the name error is swallowed and the
                // component is built from the plain package name instead.
                var anotherContext: Context? = null
                try {
                    anotherContext = createPackageContext(
                        BenchmarkHelper.getMainApplicationId(this),
                        0
                    )
                } catch (_: PackageManager.NameNotFoundException) {
                }
                if (anotherContext != null) {
                    openIntent.setClassName(anotherContext, "com.android.module.app.receiver.BenchmarkReceiver")
                } else {
                    openIntent.setComponent(
                        ComponentName(
                            BenchmarkHelper.getMainApplicationId(this),
                            "com.android.module.app.receiver.BenchmarkReceiver"
                        )
                    )
                }
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The action is the package id plus a suffix, so a package "a.b" gets the action
                // "a.b.ALLOW_RUNNING".
                openIntent.setAction(BenchmarkHelper.getMainApplicationId(this) + ".ALLOW_RUNNING")
                this.sendBroadcast(openIntent)
                // finish() doesn't return, so execution still reaches showTestResults at the end
                // of this method.
                finish()
            } catch (_: Exception) {
                // Any failure while building or sending the broadcast falls back to the dialog and
                // the results view.
                BenchmarkHelper.showPrivacyPolicyDialog(this, false)
                showTestResults(intent)
                return
            }
        } else {
            BenchmarkHelper.showPrivacyPolicyDialog(this, false)
        }

        showTestResults(intent)
    }

    fun showTestResults(intent: Intent?) {
        if (intent != null) {
            // A missing or blank Extra_Info falls back to the saved "test_result_show"; a
            // non-blank one overwrites it, so the last non-blank info stays saved.
            var showInfo: String? = intent.getStringExtra("Extra_Info")
            if (showInfo == null || showInfo.isBlank()) {
                showInfo = BenchmarkHelper.getDefaultPreferences(this).getString("test_result_show", "")
            } else {
                BenchmarkHelper.getDefaultPreferences(this).edit().putString("test_result_show", showInfo).apply()
            }

            // Starting values come from files in filesDir, normalized by
            // DebugFlags.normalizeFpsData, with "" passed as the second argument.
            var coastFPS = DebugFlags.normalizeFpsData(
                BenchmarkHelper.readFile(filesDir.absolutePath + "/coastline_fps_data", "")
            )
            var maroonFPS = DebugFlags.normalizeFpsData(
                BenchmarkHelper.readFile(filesDir.absolutePath + "/marooned_fps_data", "")
            )
            val hasUpdateExtra = intent.getBooleanExtra("Extra_update", false)

            // With Extra_update set, the intent values replace the file values and are saved, even
            // when absent, in which case they become "".
            if (hasUpdateExtra) { // update
                var coastline = intent.getStringExtra("Extra_Coastline")
                // This keeps the text after the first colon and strips tabs and newlines, so
                // "FPS:\t58\n" becomes "58"; with no colon, indexOf gives -1 and the whole string
                // is kept.
                coastline = coastline?.substring(coastline.indexOf(":") + 1)?.replace("\t|\n*".toRegex(), "")

                coastFPS = coastline ?: ""
                BenchmarkHelper.saveCoastlineFps(this, coastFPS)

                var maroon = intent.getStringExtra("Extra_Marooned")
                if (maroon != null) {
                    maroon = maroon.substring(maroon.indexOf(":") + 1).replace("\t|\n*".toRegex(), "")
                }

                maroonFPS = maroon ?: ""
                BenchmarkHelper.saveMaroonedFps(this, maroonFPS)
            }

            // A blank result leaves its label unchanged unless there is info text, in which case
            // the label reads not_supported.
            if (maroonFPS.isNotBlank()) {
                binding.transferMaroonedResult.text = maroonFPS
            } else if (showInfo != null && !showInfo.isBlank()) {
                binding.transferMaroonedResult.setText(R.string.not_supported)
            }
            if (coastFPS.isNotBlank()) {
                binding.transferCoastlineResult.text = coastFPS
            } else if (showInfo != null && !showInfo.isBlank()) {
                binding.transferCoastlineResult.setText(R.string.not_supported)
            }
            // The button reads start_test only when both results are blank, otherwise restart.
            if (maroonFPS.isBlank() && coastFPS.isBlank()) {
                binding.transferStartTest.setText(R.string.start_test)
            } else {
                binding.transferStartTest.setText(R.string.restart)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.transferStartTest -> startNextTest()
            R.id.transferComplete -> handleTestCompleteClick()
        }
    }

    private fun startNextTest() {
        // If this call returns true, nothing else happens on this click.
        val shown = BenchmarkHelper.showPrivacyPolicyDialog(this, true)

        if (!shown) {
            // The result is false when the package is missing, a lookup throws, or its version is
            // below the threshold.
            val supported = try { // check benchmark exist
                val benchmark = packageManager.getApplicationInfo(
                    BenchmarkHelper.getMainApplicationId(this), PackageManager.GET_META_DATA
                )

                if (benchmark == null) {
                    false
                } else {
                    // check ver code
                    val pkgInfo = packageManager.getPackageInfo(
                        BenchmarkHelper.getMainApplicationId(this),
                        PackageManager.GET_SIGNATURES
                    )
                    // OEM ids 2 and 5 use the lower threshold; every other id uses the higher one.
                    val minSupportVerCode: Long =
                        if ((BenchmarkHelper.getOemId(this) == 2) || (BenchmarkHelper.getOemId(this) == 5)) 11_000_000 else 110_000_000
                    // longVersionCode is used above O_MR1; older releases read the int
                    // versionCode.
                    val versionCode: Long =
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) pkgInfo.longVersionCode else pkgInfo.versionCode.toLong()

                    versionCode >= minSupportVerCode
                }
            } catch (_: Exception) {
                false
            }

            if (!supported) {
                // An unsupported or missing package goes to launchBenchmark instead of being
                // opened directly.
                BenchmarkHelper.launchBenchmark(this)
                return
            }

            try {
                val benchIntent =
                    packageManager.getLaunchIntentForPackage(BenchmarkHelper.getMainApplicationId(this))
                // With no launch intent the activity stays open, and exceptions are swallowed.
                if (benchIntent != null) {
                    startActivity(benchIntent)
                    finish()
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun handleTestCompleteClick() {
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_how_test_complete)
            .setMessage(R.string.dialog_how_test_complete_desc)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_how_test_complete_yes, DialogClickHandler())
            .show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change delivered here rebuilds the whole activity.
        recreate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_activity_transfer, menu)
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent goes through the same path as the launch intent.
        handleLaunchIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.action_transfer_more) {
            startActivity(
                Intent(this, ActivityAboutUs::class.java)
            )
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun createBinding(): ActivityTransferBinding {
        return ActivityTransferBinding.inflate(layoutInflater)
    }

    override fun readIntentExtras() {
        // This BaseActivity hook passes the starting intent to handleLaunchIntent.
        handleLaunchIntent(intent)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.app_name) + " v12.0.4"
    }

    override fun setupViews() {
        // Both buttons share onClick, which picks the action by view id.
        binding.transferComplete.setOnClickListener(this)
        binding.transferStartTest.setOnClickListener(this)
    }
}
