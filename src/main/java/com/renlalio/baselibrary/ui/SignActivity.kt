/*
 * Runs the sign-in screen: phone-and-password login, QQ and WeChat authorization, and links to
 * registration, password recovery and the two agreement texts. Every login button first checks the
 * agreement checkbox. The QQ path is a chain of asynchronous callbacks: the SDK listener stores
 * the openid in qqOpenId, doCheckRegister asks RegisterLogin whether that id is known, and it then
 * goes to doQqRegister or doQQLogin, both of which read qqOpenId again. The screen closes only
 * when LoginBean.liveData emits a non-null value, and it opens OpenMemberActivity first for
 * non-member accounts.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_sign.*
import org.json.JSONObject

/**
 * 登录或注册
 */
class SignActivity : AppCompatActivity(R.layout.activity_sign) {

    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        /**
         * Shared by the register and password-recovery launches; onActivityResult never checks it,
         * so their results only reach the Tencent handlers.
         */
        private const val REQUEST_CODE = 111
    }

    /**
     * Shared state for the QQ chain; while it is null, doQqRegister and doQQLogin return without
     * sending a request.
     */
    private var qqOpenId: String? = null

    /**
     * Created lazily, on the first QQ click or in onActivityResult.
     */
    private val tencent: Tencent by lazy {
        Tencent.createInstance(QQ_APP_ID, BaseConstant.context)
    }
    private val mWxapi: IWXAPI by lazy {
       WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    private val registerLogin by lazy {
        RegisterLogin(this)
    }

    /**
     * Receives the QQ authorization result and starts the server-side register check.
     */
    private val iUiListener = object : IUiListener {
        override fun onComplete(any: Any?) {
            val obj = any as JSONObject
            try {
                // A missing key throws into the empty catch, so doCheckRegister is never called
                // for that response.
                val accessToken = obj.getString("access_token")
                val expiresIn = obj.getString("expires_in")
                qqOpenId = obj.getString("openid")

                // The token and openid go to the SDK before the server is asked about the account.
                tencent.setAccessToken(accessToken, expiresIn)
                tencent.openId = qqOpenId
                doCheckRegister(qqOpenId?:return, "1")
            } catch (e: Exception) {
            }
        }

        override fun onError(error: UiError?) {}
        override fun onCancel() {}
        override fun onWarning(code: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(android.R.color.transparent)
                .init()
        //注册事件
        signIn.setOnClickListener {
            //跳转注册
            startActivityForResult(RegisterActivity.getIntent(this, "register"), REQUEST_CODE)
        }

        //找回密码
        retrievePassword.setOnClickListener {
            //跳转找回密码
            startActivityForResult(RegisterActivity.getIntent(this, "password"), REQUEST_CODE)
        }

        //微信登录
        weIcon.setOnClickListener {
            if (!check_agreement.isChecked) {
                toast(this, "请阅读并授权《用户协议》和《隐私政策》")
                return@setOnClickListener
            }
            //判断是否安装了微信
            val isWXAppInstalled = mWxapi.isWXAppInstalled
            if (!isWXAppInstalled) {
                toast(this, "您的设备未安装微信客户端")
                return@setOnClickListener
            }
            // The SDK hands the request to the WeChat client; no callback in this class receives
            // the answer.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            mWxapi.sendReq(req)
        }

        //QQ登录
        qqIcon.setOnClickListener {
            if (check_agreement.isChecked) {
                tencent.login(this, "get_simple_userinfo", iUiListener)
            } else {
                toast(this, "请阅读并授权《用户协议》和《隐私政策》")
            }
        }

        // One watcher serves both fields; sign's selected state works as its enabled flag and is
        // read again in the sign click handler.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                sign.isSelected = userNameEdit.text.isNotBlank()
                        && userPasswordEdit.text.isNotBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        userNameEdit.addTextChangedListener(watcher)
        userPasswordEdit.addTextChangedListener(watcher)


        // The whole bracketed title is clickable and opens the service agreement page.
        val userAgreement = SpannableString("《用户协议》").also {
            it.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(AgreementContentActivity.getIntent(this@SignActivity,AgreementType.fuwu))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    // Sets a fixed colour and removes the underline, replacing the default link
                    // style.
                    ds.color = 0xFF_FF_FF_FF.toInt()
                }
            }, 0, it.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val privacyPolicy = SpannableString("《隐私政策》").also {
            it.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(AgreementContentActivity.getIntent(this@SignActivity,AgreementType.yinsi))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = 0xFF_FF_FF_FF.toInt()
                }
            }, 0, it.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val spannableStringBuilder = SpannableStringBuilder()
                .append("同意并遵守")
                .append(userAgreement)
                .append("和")
                .append(privacyPolicy)

        // Without LinkMovementMethod, taps on the ClickableSpans would not trigger onClick.
        agreement_text.movementMethod = LinkMovementMethod.getInstance()
        agreement_text.text = spannableStringBuilder


        sign.setOnClickListener {
            if (check_agreement.isChecked) {
                if (!it.isSelected) {
                    return@setOnClickListener
                }
                // Only the length is checked: a 10-character entry gets the toast, while 11
                // characters of any kind pass.
                if (userNameEdit.text.toString().length != 11) {
                    toast(this, "请输入11位的手机号")
                    return@setOnClickListener
                }
                //登录
                login(userNameEdit.text.toString(),
                        userPasswordEdit.text.toString())

            } else {
                toast(this, "请阅读并授权《用户协议》和《隐私政策》")
            }
        }
        // Tied to this activity's lifecycle; a non-null login bean from any path ends the screen.
        LoginBean.liveData.observe(this){
            if(it != null){
                //判断账号是否是会员，0 为普通账号
                if (it.vip == 0) {
                    startActivity(Intent(this, OpenMemberActivity::class.java))
                }
                finish()
            }
        }
    }

    //QQ回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the QQ SDK, including the results of the register and password
        // screens.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        // The extra handleResultData call runs only for this exact pair of request and result
        // codes.
        if (requestCode == 10100 &&
                resultCode == 11101) {
            Tencent.handleResultData(data, iUiListener)
        }
    }

    /**
     * 登录
     */
    private fun login(phoneNum: String, passWord: String) {
        // On success this only shows a toast; closing the screen is left to the liveData observer.
        registerLogin.loginPhone(phoneNum, passWord, {
            toast(this, "登录成功")
        }, {
            iLog(it, "登录")
            toast(this, it)
        })
    }

    /**
     * 联合登录验证该 openId 是否注册过
     * type：1 为 QQ
     */
    private fun doCheckRegister(openId: String, type: String) {
        // With ret 200, data "0" leads to registration and "1" to login; any other data value does
        // nothing, and a ret other than 200 shows the failure toast.
        registerLogin.checkRegister(openId, type, {
            if (it.ret == 200) {
                if (it.data == "0") {//如果未注册，注册
                    doQqRegister()
                } else if (it.data == "1") {
                    //登录
                    doQQLogin()
                }
            } else {
                toast(this, "QQ登陆失败")
            }
        }, {
            toast(this, "QQ登陆失败")
        })
    }

    /**
     * 注册
     */
    private fun doQqRegister() {
        // Login follows only on ret 200; any other ret ends the chain without a message.
        registerLogin.thirdRegister(qqOpenId ?:return, "1", {
            if (it.ret == 200) {
                doQQLogin()
            }
        }, {
            toast(this, "注册失败")
        })
    }

    /**
     * QQ登录
     */
    private fun doQQLogin() {
        // Uses type "1", the same QQ type that doCheckRegister and doQqRegister send.
        registerLogin.doThirdlyLogin(qqOpenId ?:return, "1", {
            toast(this, "登录成功")
        }, {
            toast(this, "登录失败")
        })
    }
}
