/*
 * Adds nothing to BaseActivity; the tests start it from the bind-phone dialog.
 */
package com.fentemex.wdzh.ui.activity.login

import com.fentemex.wdzh.base.BaseActivity

class LoginsActivity : BaseActivity()
