/*
 * Fills dialog_text's views through chainable setters and passes button taps to at most one cancel
 * listener and one confirm listener. The layout is set in init, so the setters work straight after
 * construction, before show.
 */
package com.fentemex.wdzh.ui.view

import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.fentemex.wdzh.R
import com.fentemex.wdzh.base.BaseActivity

/** A title, two lines of text, a hidden EditText and cancel/confirm buttons; both buttons dismiss. */
class TextDialog(activity: BaseActivity) : Dialog(activity) {
    interface OnCancelListener {
        fun onCancel()
    }

    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    private var cancelListener: OnCancelListener? = null
    private var clickListener: OnClickListener? = null

    init {
        // This must come before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_text)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }
        // Dismisses first, then passes etContent, whose text can still be read afterwards. With no
        // listener set, the tap only closes the dialog.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            clickListener?.onClick(findViewById(R.id.etContent))
        }
    }

    /**
     * If the layout lacks the id, the lookup returns null and setting text throws
     * NullPointerException.
     */
    private fun setText(id: Int, text: String) = apply { findViewById<TextView>(id).text = text }

    fun setTitle(title: String) = setText(R.id.tvTitle, title)
    fun setContent(content: String) = setText(R.id.tvContent, content)
    fun setContent1(content: String) = setText(R.id.tvContent1, content)
    fun setCancelText(text: String) = setText(R.id.tvCancel, text)
    fun setConfirmText(text: String) = setText(R.id.tvConfirm, text)
    fun setOnCancelListener(listener: OnCancelListener) = apply { cancelListener = listener }
    fun setOnClickListener(listener: OnClickListener) = apply { clickListener = listener }
}
