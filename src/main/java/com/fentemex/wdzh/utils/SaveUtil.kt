/*
 * Keeps token and examine in the private save preferences, reading them fresh on each get and
 * writing with apply. Setting token to null removes it.
 */
package com.fentemex.wdzh.utils

import android.content.Context
import com.fentemex.wdzh.base.BaseApplication

object SaveUtil {
    private val sp get() = BaseApplication.mContext.getSharedPreferences("save", Context.MODE_PRIVATE)

    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()

    var examine: Boolean
        get() = sp.getBoolean("examine", false)
        set(value) = sp.edit().putBoolean("examine", value).apply()
}
