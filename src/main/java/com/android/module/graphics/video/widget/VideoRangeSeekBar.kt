package com.android.module.graphics.video.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import app.core.ViewRunnable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The editing screen's strip of clip thumbnails. Once laid out it reads [THUMBS] frames evenly
 * spread over [duration] from [retriever] (ViewRunnable's default kind), draws them side by side,
 * and calls the draw-changed listener when all have arrived.
 */
class VideoRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnDrawChanged {
        fun onDrawChanged()
    }

    @JvmField var retriever: MediaMetadataRetriever? = null
    var duration = 0L
    var videoWidth = 0
    var videoHeight = 0
    @JvmField val frameExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** Milliseconds between two thumbnails. */
    @JvmField var frameInterval = 0L
    @JvmField var thumbWidth = 0
    @JvmField var thumbHeight = 0
    @JvmField val thumbs = arrayOfNulls<Bitmap>(THUMBS)
    private var loaded = 0
    private var listener: OnDrawChanged? = null

    fun setOnDrawChanged(listener: OnDrawChanged) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w == 0 || h == 0 || thumbWidth > 0) return
        thumbWidth = w / THUMBS
        thumbHeight = h
        frameInterval = duration / THUMBS
        for (i in 0 until THUMBS) frameExecutor.execute(ViewRunnable(this, i, 3.toByte()))
    }

    fun setThumb(index: Int, bitmap: Bitmap?) {
        thumbs[index] = bitmap
        invalidate()
        if (++loaded == THUMBS) {
            frameExecutor.shutdown()
            listener?.onDrawChanged()
        }
    }

    override fun onDraw(canvas: Canvas) {
        thumbs.forEachIndexed { i, thumb -> thumb?.let { canvas.drawBitmap(it, (i * thumbWidth).toFloat(), 0f, null) } }
    }

    companion object {
        const val THUMBS = 8
    }
}
