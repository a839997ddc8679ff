/*
 * Image view that keeps a width-to-height ratio. When exactly one measure spec is EXACTLY,
 * onMeasure derives the other size from aspectRatio and fixes it as EXACTLY.
 */
package com.android.module.graphics.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageViewAspectRatio @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Width divided by height; a value of 0 turns the adjustment off.
     */
    @JvmField
    var aspectRatio = 1.7777778f // 16:9

    @Suppress("unused")
    fun setRatio(ratio: Float) {
        // This doesn't request a layout, so the new ratio applies at the next measure pass.
        aspectRatio = ratio
    }

    override fun setImageAlpha(alpha: Int) {
        super.setImageAlpha(alpha)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        val widthMode = MeasureSpec.getMode(widthSpec)
        val heightMode = MeasureSpec.getMode(heightSpec)
        val widthSize = MeasureSpec.getSize(widthSpec)
        val heightSize = MeasureSpec.getSize(heightSpec)

        // When both sizes or neither are exact, the specs pass through unchanged.
        when {
            widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY &&
                    aspectRatio != 0f -> {

                // Adding 0.5 rounds to the nearest pixel: 1080 / 1.7777778 = 607.5, which becomes
                // 608.
                val newHeight = (widthSize / aspectRatio + 0.5f).toInt()
                heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
            }
            widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY &&
                    aspectRatio != 0f -> {

                // For example, a height of 360 gives 360 × 1.7777778 + 0.5, which becomes 640.
                val newWidth = (heightSize * aspectRatio + 0.5f).toInt()
                widthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthSpec, heightSpec)
    }
}
