/*
 * An image view that, once given a width-to-height ratio, derives one measured dimension from the
 * other when only one side is fixed exactly. With a ratio of zero it measures like a plain image
 * view.
 */
package com.android.module.widget.image

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

class ImageViewAspectRatio protected constructor() : AppCompatImageView(null as Context) {

    /**
     * Width divided by height. Zero, the starting value, turns the ratio logic off until setRatio
     * is called.
     */
    private var aspectRatio: Float = 0.0f

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var finalWidthSpec = widthMeasureSpec
        var finalHeightSpec = heightMeasureSpec
        val ratio = aspectRatio
        // Exact width with a loose height gives height = width / ratio, rounded by adding 0.5 and
        // truncating. For example, 300 px at ratio 1.5 gives 200.5, so the height is exactly 200.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0.0f) {
            finalHeightSpec = MeasureSpec.makeMeasureSpec((widthSize.div(ratio) + 0.5f).toInt(), MeasureSpec.EXACTLY)
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Exact height with a loose width gives width = height × ratio, so 200 at 1.5 gives
            // 300. When both sides or neither side is exact, the specs pass through unchanged.
            val ratio = aspectRatio
            if (ratio != 0.0f) {
                finalWidthSpec = MeasureSpec.makeMeasureSpec((heightSize.times(ratio) + 0.5f).toInt(), MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(finalWidthSpec, finalHeightSpec)
    }

    override fun setImageAlpha(alpha: Int) {
        super.setImageAlpha(alpha)
    }

    fun setRatio(ratio: Float) {
        aspectRatio = ratio
    }
}
