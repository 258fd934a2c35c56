/*
 * Shows Home4Fragment as the whole content. The saved-state check stops a second copy from being
 * added when the activity is recreated.
 */
package com.fentemex.wdzh.ui.activity.home

import android.os.Bundle
import com.fentemex.wdzh.base.BaseActivity

class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, Home4Fragment.newInstance()).commit()
        }
    }
}
