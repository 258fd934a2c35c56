// Stand-in for the analytics service's SDK, which is not rebuilt: it logs each call.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    fun onResume(context: Context?) {
        Log.d(TAG, "onResume ${context?.javaClass?.simpleName}")
    }

    fun onPause(context: Context?) {
        Log.d(TAG, "onPause ${context?.javaClass?.simpleName}")
    }

    fun onEvent(context: Context?, eventId: String, map: Map<String, String>) {
        Log.d(TAG, "onEvent $eventId $map")
    }
}
