/*
 * Turns a WeChat authorization result, handed back through the intent that started this activity,
 * into an account sign-in. onCreate gives the intent to the WeChat API with this activity as the
 * handler, so onResp runs next. On success, the auth code is exchanged for a token, and its openid
 * is registered through thirdRegister and then logged in through doThirdlyLogin. Every branch that
 * handles a non-null response ends in finish(), directly or through a callback.
 */
package com.gardalix.maoyu.wxapi

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

/**
 * 微信回调
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    /**
     * Lazy, so RegisterLogin is only built when a successful response first needs it; cancel and
     * deny outcomes never create it.
     */
    private val registerLogin by lazy { RegisterLogin(this) }

    init {
        iLog("微信回调成功")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
            .init()

        // handleIntent reads the intent WeChat started this activity with and dispatches to onReq
        // or onResp on this handler.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            .handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        iLog("微信回调onReq()方法")
    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response returns without calling finish(), so the activity stays open.
        if (baseResp == null)
            return
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                eLog("用户同意授权")

                // This one-time code is what getWechatAccessToken exchanges for the token result
                // that carries the openid.
                val code = (baseResp as SendAuth.Resp).code
                registerLogin.getWechatAccessToken(code, {
                    // Registration runs only when the token result carries an openid.
                    it.openid?.run {
                        doWechatRegister(openId = this)
                        finish()
                    } ?: run { toast(this, "登录失败"); finish() }
                }, {
                    // The error callback's message is shown to the user as it is.
                    toast(this, it); finish()
                })
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                eLog("用户取消授权")
                finish()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                eLog("用户拒绝授权")
                finish()
            }
            else -> {
                // Any other error code closes silently, with no toast.
                finish()
            }
        }
    }

    /**
     * 微信注册
     */
    private fun doWechatRegister(openId: String) {
        // The success callback decides on ret, while the failure callback treats any error as a
        // failed registration.
        registerLogin.thirdRegister(openId, "0", {
            when {
                // Both 200 and 700 continue to login with the same openid.
                it.ret == 200 -> doWechatLogin(openId)
                it.ret == 700 -> doWechatLogin(openId)
                else -> { toast(this, "注册失败"); finish() }
            }
        }, {
            toast(this, "注册失败"); finish()
        })
    }

    /**
     * 微信登录
     */
    private fun doWechatLogin(openId: String) {
        // Both outcomes show a toast and then close the activity.
        registerLogin.doThirdlyLogin(openId, "0", {
            toast(this, "登录成功"); finish()
        }, {
            toast(this, "登录失败"); finish()
        })
    }
}
