/*
 * Adds nothing to BaseActivity; the tests start it from a menu row once a token is stored.
 */
package com.fentemex.wdzh.ui.activity.home

import com.fentemex.wdzh.base.BaseActivity

class InformationActivity : BaseActivity()
