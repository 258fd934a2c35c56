// Stand-in for the device-id SDK, which no registry here serves: one random id per install, kept.
package com.ut.device

import android.content.Context
import java.util.UUID

object UTDevice {
    fun getUtdid(context: Context): String {
        val sp = context.getSharedPreferences("utdid", Context.MODE_PRIVATE)
        return sp.getString("utdid", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("utdid", it).apply() }
    }
}
