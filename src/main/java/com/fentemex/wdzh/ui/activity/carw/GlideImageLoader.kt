/*
 * Loads a path into an ImageView with Glide, scoped to the view's context; each picker cell uses
 * it.
 */
package com.fentemex.wdzh.ui.activity.carw

import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideImageLoader {
    fun displayImage(path: String, imageView: ImageView) {
        Glide.with(imageView.context).load(path).into(imageView)
    }
}
