/*
 * Sends the typed feedback through RegisterLogin.feedback after rejecting blank text locally. The
 * callbacks arrive on the main thread, so they toast directly: ret 200 thanks the user and closes
 * the screen, any other ret shows the server's msg or a fallback, and network or parse failures
 * show the error text.
 */
package com.valrobex.gouyu.ui.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast
import com.valrobex.gouyu.R

/**
 * 意见反馈
 */
class FeedBackActivity : AppCompatActivity(R.layout.activity_feedback) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleText).text = "意见反馈"
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.feedbackEdit).text.toString()
            if (content.isBlank()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            RegisterLogin(this).feedback(content, {
                if (it.ret == 200) {
                    toast("提交成功，感谢您的反馈")
                    finish()
                } else toast(it.msg ?: "提交失败")
            }, { toast(it) })
        }
    }
}
