/*
 * An exit confirmation dialog whose views are wired in init, before it is ever shown. showAd does
 * nothing once the activity is finishing; otherwise it shows the dialog first, then runs
 * AdController for exit_page with exitAd as the container.
 */
package com.valrobex.adlibrary

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import com.valrobex.adlibrary.manager.AdController

/**
 * 退出确认框，带 exit_page 的广告
 */
class ExitDialog(private val activity: Activity) : Dialog(activity, R.style.MyDialog) {

    init {
        setContentView(R.layout.dialog_exit)
        //退出：关掉当前页面
        findViewById<View>(R.id.exitConfirm)?.setOnClickListener {
            dismiss()
            activity.finish()
        }
        findViewById<View>(R.id.exitCancel)?.setOnClickListener { dismiss() }
    }

    fun showAd() {
        if (activity.isFinishing) return
        show()
        AdController(activity, "exit_page").setContainer(findViewById<FrameLayout>(R.id.exitAd)).showAd()
    }
}
