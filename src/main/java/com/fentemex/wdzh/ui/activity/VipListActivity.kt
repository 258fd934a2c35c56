/*
 * Adds nothing to BaseActivity; the tests expect VIP taps to start it.
 */
package com.fentemex.wdzh.ui.activity

import com.fentemex.wdzh.base.BaseActivity

class VipListActivity : BaseActivity()
