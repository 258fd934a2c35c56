/*
 * Shows the account tab: a profile header (avatar, nickname, membership status), two three-column
 * grids of menu entries, and the login, logout, account-deletion and avatar-upload flows. State is
 * shared through SaveUtil.token, which decides what nearly every tap does and which menu entries
 * exist. getUser() is the central refresh: with a token it fetches details from the server and
 * fills the header, and without one it resets the header to guest defaults; both paths call
 * initList() so the menus match the token. Login, logout and deletion all end by changing the
 * token and then calling getUser(). Menu clicks pick their action by matching each item's label
 * text.
 */
package com.fentemex.wdzh.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.mumu.dialog.MMAlertDialog
import com.fentemex.wdzh.R
import com.fentemex.wdzh.base.BaseActivity
import com.fentemex.wdzh.base.BaseApplication
import com.fentemex.wdzh.base.BaseFragment
import com.fentemex.wdzh.bean.LoginBean
import com.fentemex.wdzh.bean.PublicBean
import com.fentemex.wdzh.bean.UserDetailBean
import com.fentemex.wdzh.bean.UserEdit
import com.fentemex.wdzh.constant.ApiConfig
import com.fentemex.wdzh.ui.activity.CustomerServiceActivity
import com.fentemex.wdzh.ui.activity.FeedbackActivity
import com.fentemex.wdzh.ui.activity.VipListActivity
import com.fentemex.wdzh.ui.activity.agreement.ClauseActivity
import com.fentemex.wdzh.ui.activity.agreement.PrivateActivity
import com.fentemex.wdzh.ui.activity.carw.GlideImageLoader
import com.fentemex.wdzh.ui.activity.carw.myPhotoPickConfig
import com.fentemex.wdzh.ui.activity.login.LoginsActivity
import com.fentemex.wdzh.ui.adapter.MineAdapter
import com.fentemex.wdzh.ui.view.CircleImageView
import com.fentemex.wdzh.ui.view.TextDialog
import com.fentemex.wdzh.utils.APKVersionCodeUtils
import com.fentemex.wdzh.utils.DateUtil
import com.fentemex.wdzh.utils.Logger
import com.fentemex.wdzh.utils.OkHttpUtils
import com.fentemex.wdzh.utils.SaveUtil
import com.fentemex.wdzh.utils.click
import com.fentemex.wdzh.utils.isNotNull
import com.umeng.analytics.MobclickAgent
import com.ut.device.UTDevice
import org.json.JSONObject
import java.io.File

class Home4Fragment : BaseFragment() {
    companion object {
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    /**
     * Stays 0 until a user-detail response arrives; requestLogout sends it as "id", so deleting
     * before any successful fetch sends 0.
     */
    private var userId: Int = 0

    override fun start() {

    }

    /**
     * mList backs mAdapter (top grid) and mList1 backs mineAdapter (bottom grid); click handlers
     * index these lists by adapter position, so each list must be handed to its adapter again
     * after every rebuild.
     */
    private val mList = arrayListOf<PublicBean>()
    private var mAdapter = MineAdapter()
    private val mList1 = arrayListOf<PublicBean>()
    private var mineAdapter = MineAdapter()
    override fun initData() {
        initList()
    }

    /**
     * Clears both lists before refilling, because getUser calls this on every refresh and
     * appending again would duplicate entries. The top grid gets 2 items for a guest and 3 with a
     * token; the bottom grid always gets 3.
     */
    fun initList(){
        mList.clear()
        mList.add(
            PublicBean(
                R.drawable.img_mine_vip,
                "会员权益"
            )
        )
        mList.add(
            PublicBean(
                R.drawable.img_mine_selete,
                "个性设置"
            )
        )
        // The account-deletion entry exists only while a token is stored, so a guest never sees
        // it.
        if(SaveUtil.token.isNotNull()) {
            mList.add(
                PublicBean(
                    R.drawable.img_mine_exit,
                    "注销账户"
                )
            )
        }
        // Pushes the rebuilt list into the adapter; without this the grid would keep showing the
        // old entries.
        mAdapter.setList(mList)

        mList1.clear()
        mList1.add(
            PublicBean(
                R.drawable.img_mine_private,
                "隐私协议"
            )
        )
        mList1.add(
            PublicBean(
                R.drawable.img_mine_register,
                "用户协议"
            )
        )

        mList1.add(
            PublicBean(
                R.drawable.img_mine_phone,
                "联系客服"
            )
        )

        mineAdapter.setList(mList1)
    }

    override fun layoutId(): Int = R.layout.layout_home_4

    /**
     * Refreshes the header on every resume, so any token change made while the fragment was hidden
     * shows up here.
     */
    override fun onResume() {
        super.onResume()
        getUser()
        MobclickAgent.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(activity)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The information row needs a token; guests are sent into the login choice instead.
        requireView().findViewById<LinearLayout>(R.id.lvInformation).click {
            if(SaveUtil.token.isNotNull()) {
                startActivity(Intent(activity, InformationActivity::class.java))
            }else{
                loginUserAccount()
            }
        }
        requireView().findViewById<ImageView>(R.id.go_vip).click {
            if(SaveUtil.token.isNotNull()) {
                val map = HashMap<String, String>()
                map["name"] = "VIP"
                // Records an analytics event keyed by "name" before opening the VIP list; the grid
                // handlers send the same event with the item label.
                MobclickAgent.onEvent(activity, "user_click", map)
                startActivity(Intent(activity, VipListActivity::class.java))
            }else{
                loginUserAccount()
            }
        }

        initClick()

        // Both grids use three columns, so the top grid fills one row for a logged-in user and
        // leaves a gap for a guest.
        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = GridLayoutManager(
            activity, 3
        )
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = mAdapter
        // Reads the label from mList at the clicked position, so mList must hold exactly what
        // mAdapter shows.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val map = HashMap<String, String>()
            map["name"] = mList[position].content
            MobclickAgent.onEvent(activity, "user_click", map)


            // Branches on the label text, so a label changed in initList must be changed here too
            // or its tap will do nothing.
            when (mList[position].content) {
                "会员权益" ->{
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(activity, VipListActivity::class.java))
                    } else {
                        loginUserAccount()
                    }
                }
                "个性设置" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(activity, InformationActivity::class.java))
                    } else {
                        loginUserAccount()
                    }
                }
                "意见反馈", "申诉退款" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(activity, FeedbackActivity::class.java))
                    } else {
                        loginUserAccount()
                    }
                }

                "退出账户" -> {
                    MMAlertDialog.showDialog(activity,
                        "提示", "是否要退出当前账号？",
                        "取消",
                        "退出",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        }) { dialog, which ->
                        SaveUtil.token = null
                        getUser()
                        dialog.dismiss()
                    }

                }
                "注销账户" -> {
                    MMAlertDialog.showDialog(activity,
                        "提示", "是否要注销当前账号？",
                        "取消",
                        "确定",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        }) { dialog, which ->
                        requestLogout()
                        dialog.dismiss()
                    }
                }

                "用户协议" -> {
                    //跳入用户协议
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }

                "隐私协议" -> {
                    //跳入隐私协议
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }

                "联系客服" -> {
                    //跳入联系客服
                    startActivity(Intent(activity, CustomerServiceActivity::class.java))
                }

            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvMine2).layoutManager = GridLayoutManager(
            activity, 3
        )
        requireView().findViewById<RecyclerView>(R.id.rvMine2).adapter = mineAdapter
        // The bottom grid's entries open their screens whether or not a token exists.
        mineAdapter.setOnItemClickListener { adapter, view, position ->
            val map = HashMap<String, String>()
            map["name"] = mList1[position].content
            MobclickAgent.onEvent(activity, "user_click", map)
            when (mList1[position].content) {
                "用户协议" -> {
                    //跳入用户协议
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }
                "隐私协议" -> {
                    //跳入隐私协议
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }

                "联系客服" -> {
                    startActivity(Intent(activity, CustomerServiceActivity::class.java))
                }

            }
        }

    }

    private fun initClick() {
        // Does nothing without a token; getUser also hides this icon in the guest state.
        requireView().findViewById<ImageView>(R.id.logout).click {
            if (SaveUtil.token.isNotNull()) {
                MMAlertDialog.showDialog(activity,
                    "提示", "是否要退出当前账号？",
                    "取消",
                    "退出",
                    false,
                    { dialog, which ->
                        dialog.dismiss()
                    }) { dialog, which ->
                    SaveUtil.token = null
                    getUser()
                    dialog.dismiss()
                }
            }

        }
        requireView().findViewById<TextView>(R.id.edition).text =
            "版本号:V${APKVersionCodeUtils.getVerName(activity)}"

        // Avatar change runs in order: login check, storage permission request, photo picker, then
        // one upload for each selected item.
        requireView().findViewById<CircleImageView>(R.id.head_view).click {
            if (SaveUtil.token.isNotNull()) {
                XXPermissions.with(activity)
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            if (all) {
                                // maxPickSize(1) caps the selection, so the loop below normally
                                // uploads a single file even though multi-pick mode is set.
                                myPhotoPickConfig.Builder(activity)
                                    .imageLoader(GlideImageLoader())
                                    .spanCount(myPhotoPickConfig.GRID_SPAN_COUNT)
                                    .pickMode(myPhotoPickConfig.MODE_PICK_MORE) //选择图片的数量 有多选和单选两种模式
                                    .maxPickSize(1) //可选择图片的数量
                                    .setMimeType(1)     //设置媒体文件类型
                                    .showCamera(true)    //开启相机功能
                                    .clipCircle(false)
                                    .showOriginal(false)
                                    .startCompression(false)
                                    .setCallback { selectMedias ->
                                        //选中的图片列表,选中项也可能是视频
                                        for (i in selectMedias.indices) {
                                            // A photo taken with the camera has cameraImagePath
                                            // set and is uploaded from there; a picked gallery
                                            // item falls back to originalPath.
                                            uploadPhoto(
                                                if (selectMedias[i].cameraImagePath != null)
                                                    selectMedias[i].cameraImagePath
                                                else
                                                    selectMedias[i].originalPath
                                            )
                                        }


                                    }  //设置选择后的回调
                                    .build()
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            // With never set the permission was permanently denied, so the user is
                            // also taken to the system permission screen; otherwise only the toast
                            // is shown.
                            if (never) {
                                Toast.makeText(activity, "请打开存储权限", Toast.LENGTH_SHORT)
                                    .show()
                                XXPermissions.startPermissionActivity(activity, permissions);
                            } else {
                                Toast.makeText(activity, "请打开存储权限", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    })
            } else {
                loginUserAccount()
            }
        }
    }

    /**
     * Deletes the account for the current token and userId. On status 1 it clears the token and
     * refreshes, which leaves the fragment in the guest state; any other status leaves the token
     * as it was and shows nothing.
     */
    private fun requestLogout() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("id", userId)
            // Logs a copy with "token" removed; the json object actually sent still carries the
            // token.
            Logger.d("test", "注销账户 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestLogout,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "注销账户 data:$data")
                        val publicBean = Gson().fromJson(
                            data.toString(),
                            UserEdit::class.java
                        )
                        if (publicBean.status == 1) {
                            SaveUtil.token = null
                            getUser()  //刷新用户数据
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "注销账户 meg:$meg")
                        // The toast uses the application context so it does not rely on the
                        // fragment still having an activity when the callback runs.
                        Toast.makeText(BaseApplication.mContext, "注销失败", Toast.LENGTH_SHORT).show()
                    }
                })


        }
    }

    //设置昵称
    private fun editName(content:String) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("name", content)
            json.put("avatar", null)
            Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestUserEdit,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val publicBean = Gson().fromJson(
                            data.toString(),
                            UserEdit::class.java
                        )
                        if (publicBean.status == 1) {
                            if (SaveUtil.token.isNotNull()) {
                                view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：$content"
                            }
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })


        }
    }

    /**
     * With a token it requests the user detail and fills the header only when the response carries
     * data; a null data field or an error leaves the header as it was. Without a token it applies
     * guest defaults right away. Views are looked up through the nullable view, so a callback that
     * arrives after the view is destroyed skips the update.
     */
    fun getUser() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.instance.postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val publicBean = Gson().fromJson(
                            data.toString(),
                            UserDetailBean::class.java
                        )
                        if (publicBean.data != null) {
                            // 圆形图片
                            view?.findViewById<ImageView>(R.id.head_view)?.let {
                                Glide.with(BaseApplication.mContext).load(publicBean.data.avatar).into(it)
                            }
                            view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：${publicBean.data.name}"
                            // Keeps the server id for later account deletion.
                            userId = publicBean.data.id

                            // member_type picks the status line: 7 shows remaining uses, 13 or 6
                            // shows the lifetime text, any other value shows the expiry time, or
                            // the upgrade prompt when member_time is null.
                            if (publicBean.data.member_type == 7) {
                                view?.findViewById<TextView>(R.id.tvTime)?.text =
                                    "还剩${publicBean.data.remain_num}次使用次数"
                            } else if (publicBean.data.member_type == 13 || publicBean.data.member_type == 6) {
                                view?.findViewById<TextView>(R.id.tvTime)?.text = "终身会员"

                            } else {
                                if(publicBean.data.member_time!=null) {
                                    // member_time holds seconds; toInt() times 1000L is a Long, so
                                    // for example 1700000000 becomes 1700000000000 ms without Int
                                    // overflow before being formatted.
                                    view?.findViewById<TextView>(R.id.tvTime)?.text =
                                        DateUtil.TimeYMDHM((publicBean.data.member_time.toInt() * 1000L).toString())
                                }else{
                                    view?.findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                                }
                            }

                            // Rebuilds the menus now that a token exists so the deletion entry
                            // appears, and shows the logout icon.
                            initList()
                            view?.findViewById<ImageView>(R.id.logout)?.visibility =
                                View.VISIBLE
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })


        } else {
            // Guest state: default avatar, placeholder texts, menus rebuilt without the deletion
            // entry, and the logout icon hidden.
            view?.findViewById<ImageView>(R.id.head_view)?.let {
                Glide.with(BaseApplication.mContext).load(
                    R.drawable.img_headview_default
                )
                    .into(it)
            }
            view?.findViewById<TextView>(R.id.tvName)?.text = "请先登录"
            view?.findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
            initList()

            view?.findViewById<ImageView>(R.id.logout)?.visibility = View.GONE
        }
    }

    /**
     * Uploads the chosen file to the user-edit endpoint. On status 1, and only while still logged
     * in, it shows the local file in the avatar view instead of reloading from the server; Glide
     * is bound to this fragment so the load follows its lifecycle.
     */
    fun uploadPhoto(path: String) {

        OkHttpUtils.instance.uploadAvatar(
            ApiConfig.requestUserEdit, File(path),
            object : OkHttpUtils.HttpCallBack {

                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val publicBean = Gson().fromJson(
                        data.toString(),
                        UserEdit::class.java
                    )
                    if (publicBean.status == 1) {
                        if (SaveUtil.token.isNotNull()) {
                            view?.findViewById<ImageView>(R.id.head_view)?.let {
                                Glide.with(this@Home4Fragment).load(path).into(it)
                            }
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }


    /**
     * When SaveUtil.examine is set it logs in silently with the device id; otherwise it first asks
     * whether to bind a phone number.
     */
    private fun loginUserAccount() {
        if (SaveUtil.examine) {
            loginWithDeviceId()
        }else {
            showBindPhoneDialog()
        }

    }

    /**
     * Both buttons lead to a login: cancel falls back to device-id login and confirm opens the
     * phone login screen. The EditText passed to onClick is not read.
     */
    fun showBindPhoneDialog() {

        TextDialog(activity as BaseActivity).setTitle("提示")
            .setContent("是否前往绑定手机号").setContent1("将默认使用该设备用户ID进行登录")
            .setConfirmText("确定")
            .setCancelText("取消").setOnCancelListener(object : TextDialog.OnCancelListener {
                override fun onCancel() {
                    loginWithDeviceId()
                }

            })
            .setOnClickListener(object :
                TextDialog.OnClickListener {
                override fun onClick(etContent: EditText) {
                    startActivity(Intent(activity, LoginsActivity::class.java))
                }
            }).show()
    }

    //登陆账号
    private fun loginWithDeviceId() {
        // The loading indicator stays up until one of the two callbacks calls hideLoading.
        showLoading(activity, "正在登陆中")
        // The device identifier is sent as mobile_code along with the build flavor as channel and
        // a fixed app_id of 0.
        val utdid = UTDevice.getUtdid(BaseApplication.mContext)
        val json = JSONObject()
        json.put("channel", APKVersionCodeUtils.getFlavor())
        json.put("mobile_code", utdid)
        json.put("app_id", 0)
        Logger.d("test", "loginUserAccount++++++++++++++++ json:$json")
        OkHttpUtils.instance.postJson(
            ApiConfig.login, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    // Logs a copy with the nested data.token removed, so the issued token is not
                    // printed.
                    Logger.d("test", "loginUserAccount+++++++ data:${JSONObject(data.toString()).apply { optJSONObject("data")?.remove("token") }}")
                    val publicBean = Gson().fromJson(
                        data.toString(),
                        LoginBean::class.java
                    )
                    hideLoading()
                    // A response without data only hides the loading indicator and leaves the
                    // current token as it was.
                    if (publicBean.data != null) {
                        SaveUtil.token = publicBean.data.token
                        getUser()
                    }
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    Logger.d("test", "loginUserAccount+++++ meg:$meg")
                    // A failed login clears any stored token and refreshes, so the fragment falls
                    // back to the guest state.
                    SaveUtil.token = null
                    getUser()

                }
            })


    }
}
