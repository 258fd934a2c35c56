/*
 * Launches HomeActivity under Robolectric with native graphics, lets the main looper run for about
 * a second, then draws the decor view into a bitmap. The companion's startBackend, which
 * AccountTabTest also uses, launches the Python backend only when the port is free.
 */
package com.fentemex.wdzh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fentemex.wdzh.ui.activity.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.Socket

/** The start command (README): the launcher activity under Robolectric, its screen saved to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        private fun up() = runCatching { Socket("127.0.0.1", 8765).close() }.isSuccess

        /** Starts stubs/api_server.py unless something answers on its port already. */
        fun startBackend(): Process? {
            if (up()) return null
            // Output is appended to nothing else: stdout and stderr both go to
            // target/api_server.log, so the target folder must exist or start throws IOException.
            val server = ProcessBuilder("python3", "stubs/api_server.py")
                .redirectErrorStream(true).redirectOutput(File("target/api_server.log")).start()
            // Waits up to 100 checks 50 ms apart, about five seconds, before giving up with
            // IllegalStateException.
            repeat(100) { if (up()) return server else Thread.sleep(50) }
            error("stubs/api_server.py did not start")
        }
    }

    @Test
    fun start() {
        val server = startBackend()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs 50 idles with 20 ms sleeps, about one second, so replies posted to the main looper
        // are handled before the capture.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // server is null when the backend was already running, so only a process started here gets
        // stopped.
        server?.destroy()
    }
}
