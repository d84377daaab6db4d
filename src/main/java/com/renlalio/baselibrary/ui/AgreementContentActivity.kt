/*
 * Shows one of two agreement texts, chosen by an AgreementType passed through the intent.
 * getIntent stores the enum's name under TYPE_KEY, and onCreate maps that name back with valueOf,
 * falling back to fuwu when the extra is absent.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

enum class AgreementType(val title: String, val textId: Int) {
    fuwu("用户协议", R.string.agreement_fuwu),
    yinsi("隐私政策", R.string.agreement_yinsi)
}

/**
 * 协议内容
 */
class AgreementContentActivity : AppCompatActivity(R.layout.activity_agreement_content) {

    companion object {
        private const val TYPE_KEY = "type_key"

        fun getIntent(context: Context, type: AgreementType): Intent =
            Intent(context, AgreementContentActivity::class.java).putExtra(TYPE_KEY, type.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // valueOf throws for a name that matches no constant, so the extra must be an
        // AgreementType name, as getIntent writes it.
        val type = AgreementType.valueOf(intent.getStringExtra(TYPE_KEY) ?: AgreementType.fuwu.name)
        findViewById<TextView>(R.id.titleText).text = type.title
        findViewById<TextView>(R.id.content).setText(type.textId)
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
    }
}
