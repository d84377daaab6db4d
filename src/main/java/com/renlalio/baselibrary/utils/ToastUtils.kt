/*
 * Shows short toasts through the application context, so the toast holds no reference to the
 * calling activity.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.widget.Toast

class ToastUtils private constructor(private val context: Context) {

    companion object {
        fun getInstance(context: Context) = ToastUtils(context.applicationContext)
    }

    fun showShortToast(text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
