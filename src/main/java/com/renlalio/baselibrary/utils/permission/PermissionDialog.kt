/*
 * A confirm/cancel dialog shown before a permission request. Callers build it with two callbacks,
 * chain the setters for the message and button labels, and then call show(). Each button runs its
 * callback and then closes the dialog.
 */
package com.renlalio.baselibrary.utils.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.renlalio.baselibrary.R

class PermissionDialog(context: Context,private val confirmToDo:()->Unit,private val cancelToDo:()->Unit) : Dialog(context,R.style.MyDialog) {
    /**
     * These are the default label values. onCreate copies them into the views once, so the setters
     * take effect only when they are called before the first show().
     */
    private var confirmText="去授权"
    private var cancelText="取消"
    private var msgText=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        // The window is set to full screen width and centered, and its height wraps its content.
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.cancelBtn).text=cancelText
        findViewById<TextView>(R.id.confirmBtn).text=confirmText
        findViewById<TextView>(R.id.tv_msg).text=msgText
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            cancelToDo.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            confirmToDo.invoke()
            dismiss()
        }
    }
    fun setCancelText(str:String):PermissionDialog{
        cancelText=str
        return this
    }
    fun setConfirmText(str:String):PermissionDialog{
        confirmText=str
        return this
    }
    fun setMsg(str:String):PermissionDialog{
        msgText=str
        return this
    }
}
