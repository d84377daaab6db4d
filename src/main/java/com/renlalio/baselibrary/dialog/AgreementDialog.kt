/*
 * Shows a dialog whose text asks the user to accept a service agreement and a privacy policy, and
 * that explains three permissions. The layout is set in init. onCreate then builds the styled
 * text: the two policy titles are clickable spans that open AgreementContentActivity with a
 * matching AgreementType, and the permission titles are coloured black. The app label is put into
 * the greeting. Callers attach actions to the yes and no buttons through setOnPositiveClick and
 * setOnNegativeClick, and neither button closes the dialog by itself.
 */
package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType

class AgreementDialog constructor(context: Context) : Dialog(context) {

    /**
     * The content view is set at construction, before onCreate, so the button setters can find
     * their views right after the dialog is built, even before show().
     */
    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_agreement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadLabel gives the app's display label, which the greeting quotes.
        val name = context.applicationInfo.loadLabel(context.packageManager)
        val fuwuString = "《用户服务协议》"
        val yinsiString = "《隐私政策》"
        val serviceAgreement = SpannableString(fuwuString)
        val privacyPolicy = SpannableString(yinsiString)
        // The span covers the whole bracketed title, from 0 to its length, so a tap anywhere on it
        // opens the service agreement screen while the dialog stays open.
        serviceAgreement.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        context.startActivity(
                                AgreementContentActivity.getIntent(context,AgreementType.fuwu)
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Removes the underline that ClickableSpan draws by default.
                        ds.isUnderlineText = false
                        ds.color = Color.parseColor("#7E7E7E")
                    }
                },
                0,
                serviceAgreement.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        privacyPolicy.setSpan(
                object : ClickableSpan() {
                    // Same as the span above, but opens the privacy policy type.
                    override fun onClick(widget: View) {
                        context.startActivity(
                                AgreementContentActivity.getIntent(context,AgreementType.yinsi)
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.color = Color.parseColor("#7E7E7E")
                    }
                },
                0,
                privacyPolicy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A second span over the same range also sets the text colour, on top of the colour set in
        // updateDrawState.
        serviceAgreement.setSpan(
                ForegroundColorSpan(Color.parseColor("#ffc400")),
                0,
                serviceAgreement.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        privacyPolicy.setSpan(
                ForegroundColorSpan(Color.parseColor("#ffc400")),
                0,
                privacyPolicy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // These three permission titles are set in black, and the builder follows each one with
        // its description line.
        val storagePermission = SpannableString("访问手机存储设备")
        val phoneStatePermission = SpannableString("读取手机状态和身份")
        val microphonePermission = SpannableString("麦克风")
        storagePermission.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")),
                0,
                storagePermission.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        phoneStatePermission.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")),
                0,
                phoneStatePermission.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        microphonePermission.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")),
                0,
                microphonePermission.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The order of the appends fixes the reading order: greeting, the two linked titles joined
        // by "和", the consent sentence, then each permission title with its reason.
        val builder = SpannableStringBuilder()
                .append("尊敬的用户欢迎使用“${name}”\n在您使用前请仔细阅读")
                .append(serviceAgreement)
                .append("和")
                .append(privacyPolicy)
                .append(",包括将严格遵守您同意的各项条款使用您的信息,以便为您提供更好的服务。\n点击“同意”意味着您以阅读并同意。\n\n ")
                .append(storagePermission)
                .append("\n需要访问存储设备来存储文件\n\n")
                .append(phoneStatePermission)
                .append("\n友盟统计需要，获取设备唯一标识信息，用于统计用户使用情况\n\n")
                .append(microphonePermission)
                .append("\n使用语音识别功能时需要获取该权限\n\n")
        findViewById<TextView>(R.id.agreementContent).text = builder
        // LinkMovementMethod sends taps on the text to the ClickableSpan onClick handlers; without
        // it the titles would be coloured but could not be clicked.
        findViewById<TextView>(R.id.agreementContent).movementMethod =
                LinkMovementMethod.getInstance()
    }

    /**
     * Replaces any earlier listener on the yes button. The lambda runs with this dialog as its
     * receiver, so it can call dismiss() directly.
     */
    fun setOnPositiveClick(unit: Dialog.() -> Unit) {
        findViewById<TextView>(R.id.yes).setOnClickListener {
            unit(this)
        }
    }

    /**
     * Same pattern for the no button.
     */
    fun setOnNegativeClick(unit: Dialog.() -> Unit) {
        findViewById<TextView>(R.id.no).setOnClickListener {
            unit(this)
        }
    }
}
