package app.core

import android.graphics.Paint

/** One tile of the collage: its rectangle on the output and the paint it is drawn with. */
class TileSpec(
    @JvmField val left: Int,
    @JvmField val top: Int,
    @JvmField val right: Int,
    @JvmField val bottom: Int,
    @JvmField val paint: Paint
)
