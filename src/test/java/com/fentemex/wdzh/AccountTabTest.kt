/*
 * Drives HomeActivity's account tab under Robolectric against a real backend on port 8765, started
 * once for the whole class. The tests check labels, the screens started, MobclickAgent log lines,
 * dialogs, the stored token and the backend's state. OkHttp replies arrive through the main
 * looper, so every wait goes through waitFor, which idles that looper between sleeps. Backend
 * changes are made with direct HTTP posts; the test then pauses and resumes the activity and waits
 * for the header to change.
 */
package com.fentemex.wdzh

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fentemex.wdzh.constant.ApiConfig
import com.fentemex.wdzh.ui.activity.CustomerServiceActivity
import com.fentemex.wdzh.ui.activity.VipListActivity
import com.fentemex.wdzh.ui.activity.agreement.ClauseActivity
import com.fentemex.wdzh.ui.activity.agreement.PrivateActivity
import com.fentemex.wdzh.ui.activity.carw.PhotoPickActivity
import com.fentemex.wdzh.ui.activity.home.HomeActivity
import com.fentemex.wdzh.ui.activity.home.InformationActivity
import com.fentemex.wdzh.ui.activity.login.LoginsActivity
import com.fentemex.wdzh.ui.view.TextDialog
import com.fentemex.wdzh.utils.DateUtil
import com.fentemex.wdzh.utils.SaveUtil
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTabTest {
    companion object {
        /**
         * This is null when something already answered on the port, so stopServer leaves that
         * process running.
         */
        private var server: Process? = null

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StartApp.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server?.destroy()
        }

        /** A call to the backend as the app makes it; the JSON reply. */
        fun post(url: String, body: String) = (URL(url).openConnection() as HttpURLConnection).run {
            // Setting doOutput turns the default GET into a POST. A non-2xx status throws from
            // inputStream.
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            JSONObject(inputStream.reader().readText())
        }
    }

    private lateinit var app: ActivityController<HomeActivity>
    private val activity get() = app.get()

    /**
     * Glide is a process-wide singleton; tearing it down after each test keeps one test's Glide
     * state out of the next.
     */
    @After
    fun tearDown() = Glide.tearDown()

    private fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { app = it }

    /**
     * Runs up to 250 rounds of 20 ms, about five seconds of sleep in total, and idles the main
     * looper before each check so that posted callbacks have run.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Reads only the rows the RecyclerView has laid out as children.
     */
    private fun labels(id: Int) = activity.findViewById<RecyclerView>(id).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvContent).text.toString() }
    }
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * An absent label gives index -1, getChildAt returns null, and the click throws
     * NullPointerException.
     */
    private fun tapItem(id: Int, label: String) =
        activity.findViewById<RecyclerView>(id).getChildAt(labels(id).indexOf(label)).performClick()
    /**
     * Takes the next intent from the shadow's queue, so each call consumes one start; it returns
     * null when nothing new has started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className
    /**
     * last() throws if MobclickAgent has logged nothing yet.
     */
    private fun lastEvent() = ShadowLog.getLogsForTag("MobclickAgent").last().msg
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun headDrawable() = activity.findViewById<android.widget.ImageView>(R.id.head_view).drawable
    /**
     * Counts lines logged under tag test that begin with a fixed prefix; two tests wait for this
     * count to reach 3.
     */
    private fun detailsLogged() = ShadowLog.getLogsForTag("test").count { it.msg.startsWith("用户详情 data") }
    /**
     * The tab counts as logged in once tvName starts with this prefix instead of showing the
     * logged-out prompt.
     */
    private fun loggedIn() = text(R.id.tvName).startsWith("昵称：")

    /**
     * Sets examine before the activity starts, then taps lvInformation; the returned token is the
     * one stored once the header changes.
     */
    private fun login(): String {
        SaveUtil.examine = true
        start()
        tap(R.id.lvInformation)
        waitFor { loggedIn() }
        return SaveUtil.token!!
    }

    /** Taps the avatar and runs the picker it starts; the picker's image grid. */
    private fun pickerGrid(): RecyclerView {
        tap(R.id.head_view)
        // Builds the picker from the intent that the avatar tap queued; it reads whichever Builder
        // myPhotoPickConfig stored last.
        val picker = Robolectric.buildActivity(PhotoPickActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        return picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
    }

    /**
     * Adds an external storage dir and sets this app's all-files-access app op to mode.
     */
    private fun storageAccess(mode: Int) {
        ShadowEnvironment.addExternalDir("sdcard")
        val app = activity.application
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
    }

    /**
     * In the logged-out defaults, the logout icon stays hidden; the test waits for the head image
     * first, because it loads asynchronously.
     */
    @Test
    fun startShowsTheLoggedOutTab() {
        start()
        waitFor { headDrawable() != null }
        assertEquals("版本号:V1.0.0", text(R.id.edition))
        assertEquals("请先登录", text(R.id.tvName))
        assertEquals("升级VIP，享受更多专属特权", text(R.id.tvTime))
        assertEquals(listOf("会员权益", "个性设置"), labels(R.id.rvMine))
        assertEquals(listOf("隐私协议", "用户协议", "联系客服"), labels(R.id.rvMine2))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.logout).visibility)
    }

    /**
     * Without a token, the VIP row opens a TextDialog and starts nothing. After a token is stored
     * directly, the same row starts VipListActivity. Each row tap logs a user_click event carrying
     * its label.
     */
    @Test
    fun menusOpenTheirScreensAndReportTheTap() {
        start()
        for ((label, screen) in listOf("隐私协议" to PrivateActivity::class, "用户协议" to ClauseActivity::class,
            "联系客服" to CustomerServiceActivity::class)) {
            tapItem(R.id.rvMine2, label)
            assertEquals(screen.java.name, started())
            assertEquals("onEvent user_click {name=$label}", lastEvent())
        }
        tapItem(R.id.rvMine, "会员权益")
        assertEquals(null, started())
        assertTrue(dialog() is TextDialog && dialog().isShowing)

        SaveUtil.token = "stored"
        tapItem(R.id.rvMine, "会员权益")
        assertEquals(VipListActivity::class.java.name, started())
        tapItem(R.id.rvMine, "个性设置")
        assertEquals(InformationActivity::class.java.name, started())
        tap(R.id.go_vip)
        assertEquals(VipListActivity::class.java.name, started())
        assertEquals("onEvent user_click {name=VIP}", lastEvent())
    }

    /**
     * Confirming the bind dialog starts LoginsActivity. Cancelling the dialog that the avatar tap
     * opens logs in instead, with a loading dialog until the header changes. A second login
     * through lvInformation, after the token is cleared, must show the same name.
     */
    @Test
    fun loginAsksToBindThenLogsInWithTheDeviceId() {
        start()
        tap(R.id.go_vip)
        assertEquals("是否前往绑定手机号", (dialog().findViewById<TextView>(R.id.tvContent)).text)
        dialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(LoginsActivity::class.java.name, started())

        tap(R.id.head_view)
        dialog().findViewById<View>(R.id.tvCancel).performClick()
        val loading = dialog()
        assertTrue(loading.isShowing)
        waitFor { loggedIn() }
        assertTrue(!loading.isShowing && SaveUtil.token != null)
        val name = text(R.id.tvName)

        SaveUtil.token = null
        SaveUtil.examine = true
        app.pause().resume()
        tap(R.id.lvInformation)
        waitFor { loggedIn() }
        assertEquals(name, text(R.id.tvName))
    }

    /**
     * Stops the backend so that login cannot connect, and restarts it in finally for later tests.
     * If server is null, nothing is stopped.
     */
    @Test
    fun failedLoginLeavesTheTabLoggedOut() {
        server?.destroy()
        server?.waitFor()
        try {
            SaveUtil.examine = true
            start()
            tap(R.id.lvInformation)
            // Waits for the loading dialog to close rather than for a header change, because a
            // failed login leaves the header as it was.
            waitFor { !dialog().isShowing }
            assertEquals(null, SaveUtil.token)
            assertEquals("请先登录", text(R.id.tvName))
        } finally {
            startServer()
        }
    }

    /**
     * A name edited on the backend must appear after a pause and resume. After the full lifecycle,
     * the test waits for the detail log count to reach 3.
     */
    @Test
    fun headerShowsTheAccountAndRefreshesOnResume() {
        val token = login()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logout).visibility)
        assertEquals("注销账户", labels(R.id.rvMine).last())
        post(ApiConfig.requestUserEdit, """{"token":"$token","name":"新名字"}""")
        app.pause().resume()
        waitFor { text(R.id.tvName) == "昵称：新名字" }
        app.pause().resume().pause().stop().destroy()
        waitFor { detailsLogged() == 3 }
    }

    @Test
    fun memberTextFollowsTheMemberType() {
        val token = login()
        // Type 7 shows the remaining count, types 13 and 6 show the same label, and type 1 formats
        // member_time scaled from seconds to milliseconds: 1700000000 becomes 1700000000000. A
        // null time shows the VIP prompt.
        for ((member, shown) in listOf(
            """"member_type":7,"remain_num":5""" to "还剩5次使用次数",
            """"member_type":13""" to "终身会员",
            """"member_type":6""" to "终身会员",
            """"member_type":1,"member_time":"1700000000"""" to DateUtil.TimeYMDHM("1700000000000"),
            """"member_type":1,"member_time":null""" to "升级VIP，享受更多专属特权")) {
            post("http://127.0.0.1:8765/test/member", """{"token":"$token",$member}""")
            app.pause().resume()
            waitFor { text(R.id.tvTime) == shown }
        }
    }

    /**
     * Confirming the logout AlertDialog must clear the token, reset the header and hide the icon
     * again.
     */
    @Test
    fun logoutIconClearsTheToken() {
        login()
        tap(R.id.logout)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !dialog().isShowing }
        assertEquals(null, SaveUtil.token)
        assertEquals("请先登录", text(R.id.tvName))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.logout).visibility)
    }

    /**
     * After the cancellation is confirmed, the backend must answer status 0 for the old token, and
     * a new login must get a different name.
     */
    @Test
    fun cancellingTheAccountMakesTheBackendForgetIt() {
        val token = login()
        val name = text(R.id.tvName)
        tapItem(R.id.rvMine, "注销账户")
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { SaveUtil.token == null && !loggedIn() }
        assertEquals(0, post(ApiConfig.requestUserDetail, """{"token":"$token"}""").getInt("status"))
        tap(R.id.lvInformation)
        waitFor { loggedIn() }
        assertNotEquals(name, text(R.id.tvName))
    }

    /**
     * Copies a PNG into DCIM so the grid holds the camera cell plus that one file. Tapping the
     * file must finish the picker at once, and the avatar the backend serves must match the copied
     * bytes.
     */
    @Test
    fun pickedImageBecomesTheAvatar() {
        val token = login()
        assertEquals(null, headDrawable())
        storageAccess(AppOpsManager.MODE_ALLOWED)
        val image = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.png")
        File("src/main/res/drawable/img_mine_vip.png").copyTo(image)
        val grid = pickerGrid()
        assertEquals(2, grid.childCount)
        grid.getChildAt(1).performClick()
        assertTrue((grid.context as Activity).isFinishing)
        var avatar = ""
        // Polls the backend until avatar is non-empty, because the upload finishes on OkHttp's
        // thread.
        waitFor { avatar = post(ApiConfig.requestUserDetail, """{"token":"$token"}""").getJSONObject("data").getString("avatar"); avatar != "" }
        assertTrue(URL(avatar).readBytes().contentEquals(image.readBytes()))
        waitFor { headDrawable() != null }
        pickerGrid().getChildAt(1).performClick()
        app.pause().stop().destroy()
        waitFor { detailsLogged() == 3 }
    }

    /**
     * With the app op errored, the avatar tap must show a toast and open the all-files-access
     * settings page instead of the picker.
     */
    @Test
    fun refusedStoragePermissionOpensTheSettingsPage() {
        login()
        storageAccess(AppOpsManager.MODE_ERRORED)
        tap(R.id.head_view)
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }
}
