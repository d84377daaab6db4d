/*
 * Shows a message in a full-width dialog pinned to the top of the window. msg and msgView together
 * let setMsg be called before or after onCreate: setMsg stores the text and updates the view if it
 * already exists, and onCreate applies the stored text once it finds the view.
 */
package com.feisukj.base.util.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.renlalio.baselibrary.R

/**
 * Explains why a permission is needed; shown at the top of the screen while the system
 * permission request is pending.
 */
class PermissionPopDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    private var msg: String = ""
    private var msgView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_pop)
        // Assigning the attributes back is what applies the new size and gravity to the window.
        window?.attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.TOP
        }
        msgView = findViewById(R.id.permission_pop_msg)
        msgView?.text = msg
    }

    fun setMsg(msg: String): PermissionPopDialog {
        this.msg = msg
        msgView?.text = msg
        return this
    }
}
