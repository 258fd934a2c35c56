/*
 * Holds picker settings in a Builder. On build, it stores that Builder in a static slot and starts
 * PhotoPickActivity, which reads the slot when it is constructed. Only the image loader, span
 * count, max pick size, camera and callback setters change anything; the rest return the builder
 * unchanged.
 */
package com.fentemex.wdzh.ui.activity.carw

import android.app.Activity
import android.content.Intent

/** Opens [PhotoPickActivity]; clipping, originals and compression are not offered. */
class myPhotoPickConfig {
    companion object {
        const val GRID_SPAN_COUNT = 3
        const val MODE_PICK_MORE = 2
        /**
         * Only the most recent build is kept; building again replaces it, even for a picker that
         * has not started yet.
         */
        internal var builder: Builder? = null
    }

    class Builder(private val activity: Activity?) {
        internal var imageLoader = GlideImageLoader()
        internal var spanCount = GRID_SPAN_COUNT
        internal var maxPickSize = 1
        internal var showCamera = false
        internal var callback: (List<MediaData>) -> Unit = {}

        fun imageLoader(loader: GlideImageLoader) = apply { imageLoader = loader }
        fun spanCount(count: Int) = apply { spanCount = count }
        fun pickMode(mode: Int) = this
        fun maxPickSize(size: Int) = apply { maxPickSize = size }
        /** Only images (type 1) are listed. */
        fun setMimeType(type: Int) = this
        fun showCamera(show: Boolean) = apply { showCamera = show }
        fun clipCircle(clip: Boolean) = this
        fun showOriginal(show: Boolean) = this
        fun startCompression(compress: Boolean) = this
        fun setCallback(callback: (List<MediaData>) -> Unit) = apply { this.callback = callback }

        /**
         * With a null activity, the Builder is still stored, but no picker starts.
         */
        fun build() {
            builder = this
            activity?.startActivity(Intent(activity, PhotoPickActivity::class.java))
        }
    }
}
