/*
 * Gives a FrameLayout a white GradientDrawable background with an 8dp corner radius and a 4dp
 * elevation, and clips its children to that rounded outline.
 */
package com.ky.gamesdk.plugin.base.cardview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ky.gamesdk.util.getDp

/**
 * A white card with rounded corners and a shadow.
 */
class CardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = getDp(8).toFloat()
        }
        elevation = getDp(4).toFloat()
        // Without the clip, children would draw square over the rounded corners.
        clipToOutline = true
    }
}
