/*
 * Formats an epoch-millisecond string in the default locale; input that is not numeric throws
 * NumberFormatException.
 */
package com.fentemex.wdzh.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    fun TimeYMDHM(millis: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis.toLong()))
}
