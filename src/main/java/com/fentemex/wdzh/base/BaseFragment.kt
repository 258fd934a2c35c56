/*
 * Base for fragments that inflate layoutId() and, once the view exists, call initView, initData
 * and start in that order. It also keeps a reference to at most one progress dialog.
 */
package com.fentemex.wdzh.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var loading: Dialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
        start()
    }

    /**
     * Dismisses any earlier dialog first, so repeated calls do not leave an unreferenced dialog on
     * screen.
     */
    fun showLoading(context: Context?, text: String) {
        hideLoading()
        loading = ProgressDialog.show(context, null, text)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }
}
