/*
 * Builds a full-width two-button dialog from its layout in onCreate. Both buttons dismiss it; only
 * the OK button then runs onConfirm, and it does so after dismiss, so onConfirm can open another
 * screen or dialog without this one still showing.
 */
package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.renlalio.baselibrary.R

/**
 * Asks the user to accept the member agreement before paying. Confirm dismisses and runs
 * onConfirm; cancel only dismisses.
 */
class ConfirmPaymentDialog(context: Context, private val onConfirm: () -> Unit) :
    Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_payment)
        // Only width and height change; the window keeps its gravity.
        window?.attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        findViewById<TextView>(R.id.confirm_payment_cancel)?.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_payment_ok)?.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }
}
