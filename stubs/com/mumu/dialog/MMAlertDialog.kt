// Stand-in for the MMAlertDialog library, which no registry here serves: a platform AlertDialog.
package com.mumu.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object MMAlertDialog {
    fun showDialog(
        context: Context?, title: String, message: String, cancelText: String, confirmText: String,
        cancelable: Boolean, cancelListener: DialogInterface.OnClickListener,
        confirmListener: DialogInterface.OnClickListener
    ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setCancelable(cancelable)
        .setNegativeButton(cancelText, cancelListener)
        .setPositiveButton(confirmText, confirmListener)
        .show()
}
