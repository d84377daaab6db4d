package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.renlalio.baselibrary.R

/**
 * A progress spinner with a title. Wraps a Dialog (rather than extending it) so that
 * setTitleText and setCancelable can return this for chaining.
 */
class LoadingDialog(context: Context) {
    private val dialog = Dialog(context, R.style.MyDialog).apply {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }

    fun setTitleText(text: String): LoadingDialog {
        dialog.findViewById<TextView>(R.id.loading_title)?.text = text
        return this
    }

    fun setCancelable(flag: Boolean): LoadingDialog {
        dialog.setCancelable(flag)
        return this
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
