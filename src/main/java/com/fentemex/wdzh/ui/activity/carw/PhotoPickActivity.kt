/*
 * Gathers tapped images and camera shots into picked. Every setting comes from the Builder that
 * myPhotoPickConfig.build last stored, so build must run before this activity is constructed. When
 * picked reaches maxPickSize, the callback receives the whole list and the activity finishes.
 */
package com.fentemex.wdzh.ui.activity.carw

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentemex.wdzh.base.BaseActivity
import java.io.File

/** A grid of the images under DCIM and Pictures, after a camera cell when asked for. */
class PhotoPickActivity : BaseActivity() {
    /**
     * Read once at construction; if no Builder was ever built, the !! throws NullPointerException
     * here.
     */
    private val config = myPhotoPickConfig.builder!!
    private val picked = arrayListOf<MediaData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
        val images = listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES).flatMap { dir ->
            Environment.getExternalStoragePublicDirectory(dir).walk()
                .filter { it.isFile && it.extension.lowercase() in extensions }
        }.map { it.path }
        // A null entry is the camera cell at position 0. With showCamera on and two images, cells
        // has three entries.
        val cells = (if (config.showCamera) listOf(null) else listOf()) + images
        // Cells are square, with integer division of the screen width: 1080 px over 3 columns
        // gives 360 px.
        val size = resources.displayMetrics.widthPixels / config.spanCount
        setContentView(RecyclerView(this).apply {
            layoutManager = GridLayoutManager(context, config.spanCount)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = cells.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(size, size)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val view = holder.itemView as ImageView
                    val path = cells[position]
                    // Opens the system camera with request code 1 and no output URI, so the result
                    // carries only a small bitmap under data.
                    if (path == null) {
                        view.setImageResource(android.R.drawable.ic_menu_camera)
                        view.setOnClickListener { startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1) }
                    } else {
                        config.imageLoader.displayImage(path, view)
                        view.setOnClickListener { pick(MediaData().apply { originalPath = path }) }
                    }
                }
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; a result that is not OK, or that has no Bitmap under
        // data, returns before anything is written.
        val shot = data?.extras?.get("data") as? Bitmap
        if (resultCode != RESULT_OK || shot == null) return
        val file = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pick(MediaData().apply { cameraImagePath = file.path })
    }

    private fun pick(media: MediaData) {
        picked += media
        // With maxPickSize 1 the first pick fires the callback, and with 3 the third does; a value
        // of 0 or less still waits for one pick.
        if (picked.size >= config.maxPickSize) {
            config.callback(picked)
            finish()
        }
    }
}
