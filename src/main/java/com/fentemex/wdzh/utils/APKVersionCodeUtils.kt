/*
 * Gets the installed version name from the package manager, or null for a null context. getFlavor
 * needs BaseApplication.onCreate to have run.
 */
package com.fentemex.wdzh.utils

import android.content.Context
import com.fentemex.wdzh.R
import com.fentemex.wdzh.base.BaseApplication

object APKVersionCodeUtils {
    fun getVerName(context: Context?): String? =
        context?.run { packageManager.getPackageInfo(packageName, 0).versionName }

    /** The channel the build is published on. */
    fun getFlavor(): String = BaseApplication.mContext.getString(R.string.channel)
}
