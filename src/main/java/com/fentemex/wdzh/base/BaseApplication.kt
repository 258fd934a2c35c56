/*
 * Stores the application as mContext in onCreate for SaveUtil and APKVersionCodeUtils; reading it
 * before then throws.
 */
package com.fentemex.wdzh.base

import android.app.Application
import android.content.Context

class BaseApplication : Application() {
    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
