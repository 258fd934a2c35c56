/*
 * Draws the image through a circle centred in the view, whose radius is half the shorter side: a
 * 200 by 100 px view gives radius 50.
 */
package com.fentemex.wdzh.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/** An ImageView clipped to the circle that fits its bounds. */
class CircleImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        // The path is reused on every draw, so it is cleared before the new circle is added.
        circle.reset()
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(circle)
        super.onDraw(canvas)
    }
}
