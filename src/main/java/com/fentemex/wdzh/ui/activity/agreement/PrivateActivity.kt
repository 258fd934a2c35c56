/*
 * Adds nothing to BaseActivity; the tests start it from a menu row.
 */
package com.fentemex.wdzh.ui.activity.agreement

import com.fentemex.wdzh.base.BaseActivity

class PrivateActivity : BaseActivity()
