package com.android.module.graphics.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/** The texture view the editing screen decodes onto: as wide as it is laid out, 16:9 high like 720p. */
class TextureView720P @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width * 720 / 1280)
    }
}
