/*
 * Base for view-binding activities whose final onCreate runs a fixed sequence: system bar setup,
 * binding creation and setContentView, toolbar, edge-to-edge, root insets listener, the back
 * callback for the browser screen, and then the readIntentExtras, setupViews and
 * loadInitialContent hooks in that order. Subclasses supply createBinding and override the hooks,
 * but cannot reorder the steps. Permission results are routed by request code into states held by
 * the shared PermissionViewModel.
 */
package com.module.theme.base

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding

import app.core.CollectionFactory
import app.core.OptionalFlag
import app.core.TaggedListener

import com.android.module.graphics.app.MainActivity
import com.obmedor.benchmark.full.lite.R
import com.module.theme.browser.PureBrowserActivity
import com.module.theme.permission.PermissionViewModel

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity() {
    /**
     * Set in onCreate from createBinding. Reading vb or binding before that throws, because the
     * property is lateinit.
     */
    lateinit var vb: T
    val binding: T get() = vb
    val viewModel: PermissionViewModel by viewModels()
    val enableEdgeToEdge = true

    val useToolbar = true
    var toolbar: Toolbar? = null
        protected set

    /** Called by [backPressedCallback] when back is pressed. Override to implement custom back behavior. */
    open fun handleBack() {}
    /**
     * Created on first access. It is registered only for PureBrowserActivity, and onDestroy
     * touches it only in that case, so other activities never create it.
     */
    val backPressedCallback by lazy { BaseActivityBackPressedCallback(this) }

    abstract fun createBinding(): T?
    open fun readIntentExtras() {}
    open fun setupToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
    }
    open fun setupViews() {}
    open fun loadInitialContent() {}
    /**
     * MainActivity gets no root insets listener in onCreate.
     */
    open fun hasInsetsListener(): Boolean = this !is MainActivity

    open fun processingImeInsets(root: View) {
        ViewCompat.setOnApplyWindowInsetsListener(root, CollectionFactory(8.toByte()))
    }

    open fun isMainActivity(): Boolean = this is MainActivity
    open fun isNotMainActivity(): Boolean {
        return this !is MainActivity
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // For MainActivity the navigation bar is hidden before super.onCreate, and a swipe brings
        // it back temporarily.
        if (isMainActivity()) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.navigationBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        super.onCreate(savedInstanceState)
        // A null binding makes the !! throw here, so onCreate goes no further.
        vb = createBinding()!!
        setContentView(vb.root)

        // Other activities get status bar icons whose appearance is not light, and they get the
        // toolbar. setupToolbar needs the content view set first so findViewById can find
        // R.id.toolbar.
        if (isNotMainActivity()) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = false
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            setupToolbar()
        }
        // Edge-to-edge: light status bar icons, transparent navigation bar.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        if (hasInsetsListener()) {
            ViewCompat.setOnApplyWindowInsetsListener(vb.root, TaggedListener(1.toByte(), this))
        }

        // Back presses reach handleBack only for PureBrowserActivity. The callback is tied to this
        // activity's lifecycle and is removed again in onDestroy.
        if (this is PureBrowserActivity) {
            onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }

        // The hooks run after the content view and toolbar exist, so extras read first are
        // available to setupViews and loadInitialContent.
        readIntentExtras()
        setupViews()
        loadInitialContent()
    }

    override fun onDestroy() {
        if (this is PureBrowserActivity) {
            backPressedCallback.remove()
        }
        super.onDestroy()
    }

    final override fun onNavigateUp(): Boolean {
        onSupportNavigateUp()
        return true
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each known request code picks one permission state from the view model. Any other code
        // leaves state null, and nothing is updated.
        val state = if (requestCode == 8738) {
            viewModel.permissionStateB
        } else if (requestCode == 13107) {
            viewModel.permissionStateC
        } else if (requestCode == 17476) {
            viewModel.permissionStateD
        } else if (requestCode == 21845) {
            viewModel.permissionStateE
        } else {
            null
        }
        // An empty result array counts as not granted, as does any single denial.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        state?.value?.value = OptionalFlag(allGranted)
    }

    /**
     * Up goes through the back dispatcher, so for PureBrowserActivity it reaches handleBack just
     * like the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
