package app.core

import android.graphics.SurfaceTexture
import android.view.Surface

/** The Surface over the editing view's SurfaceTexture that frames are copied from. */
object SharedSurface {
    @JvmField val lock = Any()
    @JvmField var surfaceTexture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
}
