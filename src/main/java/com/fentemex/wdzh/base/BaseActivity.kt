package com.fentemex.wdzh.base

import androidx.fragment.app.FragmentActivity

/** The app's screens; the action bar shows each one's label from the manifest. */
open class BaseActivity : FragmentActivity()
