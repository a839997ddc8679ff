/*
 * Probes the device GPU. setupViews adds a GLSurfaceView with an OpenGL ES 2 context to the
 * frameLayoutGLSurface container and makes this activity its renderer. When the GL thread creates
 * the surface, onSurfaceCreated reads the renderer, vendor, version and extension strings and
 * stores them in DebugFlags. It writes each one through BenchmarkHelper.writeFile under a
 * DebugFlags.keyFor key and raises DebugFlags.glEsVersion from the version string, then posts an
 * ActionRunnable to the main thread. onPause and onResume forward to the surface view, which stays
 * null until setupViews runs.
 */
package com.android.module.graphics.app

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import app.core.ActionRunnable
import app.core.BenchmarkHelper
import app.core.DebugFlags
import app.core.ErrorReporter
import com.android.module.graphics.app.databinding.ActivityMainBinding
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity
import java.util.Locale
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max

class MainActivity : BaseActivity<ActivityMainBinding>(), GLSurfaceView.Renderer {
    
    companion object {
        // 默认值常量
        const val DEFAULT_INT = 0
    }
    
    /**
     * Created in setupViews. The ?. calls in the lifecycle methods cover any call made before
     * that.
     */
    var surfaceView: GLSurfaceView? = null
    
    override fun onPause() {
        // The surface is paused before the base onPause and resumed after the base onResume, so
        // the GL thread stops and restarts along with the activity.
        surfaceView?.onPause()
        super.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        surfaceView?.onResume()
    }
    
    override fun onDrawFrame(gl: GL10?) {
        // With RENDERMODE_WHEN_DIRTY this runs only when a render is requested, and it just clears
        // to the color set in onSurfaceCreated.
        gl?.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT)
    }
    
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Covers the whole surface from origin 0,0 on every size change.
        gl?.glViewport(DEFAULT_INT, DEFAULT_INT, width, height)
    }
    
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Runs on the GL thread. If gl is null nothing is read or written, but the ActionRunnable
        // below is still posted.
        if (gl != null) {
            gl.glDisable(GL10.GL_DITHER)
            gl.glHint(
                GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_FASTEST
            )
            // Clears to white with zero alpha.
            gl.glClearColor(1f, 1f, 1f, 0f)
            // GL_RENDERER
            DebugFlags.gpuRenderer = gl.glGetString(GL10.GL_RENDERER)
            BenchmarkHelper.writeFile(
                DebugFlags.keyFor(this, "GPU_Renderer"),
                DebugFlags.gpuRenderer
            )
            // GL_VENDOR
            DebugFlags.gpuVendor = gl.glGetString(GL10.GL_VENDOR)
            BenchmarkHelper.writeFile(
                DebugFlags.keyFor(this, "GPU_Vendor"),
                DebugFlags.gpuVendor
            )
            // GL_VERSION
            DebugFlags.gpuVersion = gl.glGetString(GL10.GL_VERSION)
            // Trimmed and lowercased, so a string such as "OpenGL ES 3.2 build" matches the
            // "opengl es 3.2" prefix.
            val version = DebugFlags.gpuVersion.trim().lowercase(Locale.getDefault())
            if (!TextUtils.isEmpty(version)) {
                // 版本号按 (major << 16) | minor 编码
                when {
                    // Following the encoding above, 3.0 gives 3 << 16 = 196608 and 3.1 gives
                    // 196609. max keeps glEsVersion from dropping if it already holds a higher
                    // value. A version matching no prefix, such as 2.0, leaves it unchanged.
                    version.startsWith("opengl es 3.0") -> {
                        DebugFlags.glEsVersion = max(196608, DebugFlags.glEsVersion)
                    }
                    version.startsWith("opengl es 3.1") -> {
                        DebugFlags.glEsVersion = max(196609, DebugFlags.glEsVersion)
                    }
                    version.startsWith("opengl es 3.2") -> {
                        DebugFlags.glEsVersion = max(196610, DebugFlags.glEsVersion)
                    }
                    version.startsWith("opengl es 3.3") -> {
                        DebugFlags.glEsVersion = max(196611, DebugFlags.glEsVersion)
                    }
                }
                // The version string and its encoded number are written only when the version is
                // non-empty. Renderer, vendor and extensions are written regardless.
                BenchmarkHelper.writeFile(
                    DebugFlags.keyFor(this, "GPU_Version"),
                    DebugFlags.gpuVersion
                )
                BenchmarkHelper.writeFile(
                    DebugFlags.keyFor(this, "GlEs_Version"),
                    DebugFlags.glEsVersion.toString()
                )
            }
            // GL_EXTENSIONS
            DebugFlags.glExtensions = gl.glGetString(GL10.GL_EXTENSIONS)
            BenchmarkHelper.writeFile(
                DebugFlags.keyFor(this, "GlEs_Extensions"),
                DebugFlags.glExtensions
            )
        }
        // Posted to the main looper because this callback runs on the GL thread.
        Handler(Looper.getMainLooper()).post(ActionRunnable(8.toByte(), this))
    }
    
    /**
     * Requires frameLayoutGLSurface inside activity_gl_probe and a FrameLayout root. Without the
     * child, the ID is reported and null returned.
     */
    override fun createBinding(): ActivityMainBinding? {
        val view = layoutInflater.inflate(R.layout.activity_gl_probe, null, false)
        val frameLayoutGLSurface = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frameLayoutGLSurface)
        if (frameLayoutGLSurface != null) {
            return ActivityMainBinding(view as FrameLayout, frameLayoutGLSurface)
        }
        ErrorReporter.nullPointer(
            "Missing required view with ID: " + view.resources.getResourceName(R.id.frameLayoutGLSurface)
        )
        return null
    }
    
    override fun setupViews() {
        surfaceView = GLSurfaceView(this)
        // GLSurfaceView requires the context version to be set before setRenderer, and the render
        // mode only after a renderer is set, so this order must stay.
        surfaceView?.setEGLContextClientVersion(2)
        surfaceView?.setRenderer(this)
        surfaceView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        surfaceView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        binding.frameLayoutGLSurface.addView(surfaceView)
    }
}
