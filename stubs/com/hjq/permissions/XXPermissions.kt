// Stand-in for the XXPermissions library, which no registry here serves: it reads the real grant
// state and asks nothing itself; what is missing goes to onDenied, for the settings page.
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings

class XXPermissions private constructor(private val activity: Activity?) {
    companion object {
        private const val MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"

        fun with(activity: Activity?) = XXPermissions(activity)

        /** The system's all-files-access page for this app. */
        fun startPermissionActivity(activity: Activity?, permissions: List<String>) {
            activity ?: return
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
        }
    }

    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions += permission }

    fun request(callback: OnPermissionCallback) {
        val denied = permissions.filterNot {
            if (it == MANAGE) Environment.isExternalStorageManager()
            else activity?.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) callback.onGranted(permissions, true)
        else callback.onDenied(denied.toMutableList(), true)
    }
}
