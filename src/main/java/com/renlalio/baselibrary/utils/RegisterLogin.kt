/*
 * Turns each account endpoint into a call with success and error callbacks. Every request goes
 * through request, which enqueues on the shared client and posts the result to the main thread.
 * post adds a form body, postBean also parses the answer into DataBean, and login parses it with
 * JSONObject and stores the user when ret is 200. Network failures, non-2xx statuses and missing
 * bodies reach onError with a fixed message, while the plain post callers get raw text and must
 * check ret themselves.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renlalio.baselibrary.bean.DataBean
import com.renlalio.baselibrary.bean.LoginBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * 账号接口：验证码、注册、登录、找回密码、注销、第三方登录、意见反馈。回调都在主线程。
 */
class RegisterLogin(private val context: Context) {

    /**
     * Shared by every instance, so one connection pool and dispatcher serve all calls.
     */
    companion object {
        private const val BASE_URL = "http://203.0.113.1:8080"
        private val okHttpClient = OkHttpClient()
    }

    /**
     * Every callback is posted to the main looper, so callers may update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun request(
        request: Request,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // enqueue runs the call on OkHttp's own threads, so this method returns before any
        // callback runs.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { onError("网络连接失败") }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on the worker thread because string() does blocking I/O and
                // consumes the body.
                val text = response.body?.string()
                handler.post {
                    // A 2xx status with a body goes to onSuccess as raw text; any other status,
                    // such as 500, reaches onError without its body.
                    if (response.isSuccessful && text != null) onSuccess(text) else onError("服务器异常")
                }
            }
        })
    }

    private fun post(
        path: String,
        params: Map<String, String>,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // Each map entry becomes one form field, and mapOf keeps insertion order.
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        request(Request.Builder().url(BASE_URL + path).post(body).build(), onSuccess, onError)
    }

    private fun postBean(
        path: String,
        params: Map<String, String>,
        onSuccess: (DataBean) -> Unit,
        onError: (String) -> Unit
    ) {
        // onSuccess runs inside the try, so an exception thrown by the caller's own callback is
        // also reported through onError.
        post(path, params, {
            try {
                onSuccess(GsonUtils.parseObject(it, DataBean::class.java))
            } catch (e: Exception) {
                onError("服务器异常")
            }
        }, onError)
    }

    /**
     * A login answer with ret 200 stores its user, which publishes it through LoginBean.
     */
    private fun login(
        path: String,
        params: Map<String, String>,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        post(path, params, {
            try {
                // Example: ret 200 with a data object stores that object's JSON and hands the
                // whole answer text to onSuccess; ret 401 with msg x calls onError(x), and a
                // missing msg gives an empty string.
                val json = JSONObject(it)
                if (json.getInt("ret") == 200) {
                    // If data is missing or not an object this throws, so even a ret 200 answer
                    // ends in the generic error and no user is stored.
                    LoginBean.updateUserInfo(json.getJSONObject("data").toString())
                    onSuccess(it)
                } else onError(json.optString("msg"))
            } catch (e: Exception) {
                onError("服务器异常")
            }
        }, onError)
    }

    /**
     * @param isCheck true when the stored account is logged in again to read its membership
     */
    fun loginPhone(
        phone: String?,
        password: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        isCheck: Boolean = false
    ) {
        // isCheck only changes the log label; the request is identical either way.
        iLog(if (isCheck) "会员状态检查" else "手机号登录", "登录")
        login("/user/login", mapOf("phone" to (phone ?: ""), "password" to password), onSuccess, onError)
    }

    fun requestVerificationCode(
        phoneNum: String,
        onSuccess: (DataBean) -> Unit,
        onError: (String) -> Unit
    ) = postBean("/user/sendCode", mapOf("phone" to phoneNum), onSuccess, onError)

    /**
     * Passes the raw answer text on without reading ret, as modifyPassword and writeOff also do.
     */
    fun registerPhone(
        phoneNum: String,
        password: String,
        code: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) = post(
        "/user/register",
        mapOf("phone" to phoneNum, "password" to password, "code" to code),
        onSuccess,
        onError
    )

    fun modifyPassword(
        phoneNum: String,
        password: String,
        code: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) = post(
        "/user/newPassword",
        mapOf("phone" to phoneNum, "password" to password, "code" to code),
        onSuccess,
        onError
    )

    fun writeOff(id: Long, onSuccess: (String) -> Unit, onError: (String) -> Unit) =
        post("/user/writeOff", mapOf("id" to id.toString()), onSuccess, onError)

    /**
     * 第三方账号是否注册过：data "1" 已注册，"0" 未注册
     */
    fun checkRegister(
        openId: String,
        type: String,
        onSuccess: (DataBean) -> Unit,
        onError: (String) -> Unit
    ) = postBean("/user/thirdCheck", mapOf("openid" to openId, "type" to type), onSuccess, onError)

    fun thirdRegister(
        openId: String,
        type: String,
        onSuccess: (DataBean) -> Unit,
        onError: (String) -> Unit
    ) = postBean("/user/thirdRegister", mapOf("openid" to openId, "type" to type), onSuccess, onError)

    fun doThirdlyLogin(
        openId: String,
        type: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) = login("/user/thirdLogin", mapOf("openid" to openId, "type" to type), onSuccess, onError)

    /**
     * 微信授权码换 openid
     */
    fun getWechatAccessToken(
        code: String,
        onSuccess: (DataBean) -> Unit,
        onError: (String) -> Unit
    ) = request(
        Request.Builder().url("$BASE_URL/wx/accessToken?code=$code").get().build(),
        { onSuccess(GsonUtils.parseObject(it, DataBean::class.java)) },
        onError
    )

    /**
     * A parsed answer reaches onSuccess whatever its ret is; FeedBackActivity checks ret itself.
     */
    fun feedback(content: String, onSuccess: (DataBean) -> Unit, onError: (String) -> Unit) =
        postBean("/feedback", mapOf("content" to content), onSuccess, onError)
}
