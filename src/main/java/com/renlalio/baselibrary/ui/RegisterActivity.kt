/*
 * Runs one screen in one of two modes, picked by a flag extra: creating an account, or setting a
 * new password. A single text watcher keeps the selected state of the code button and the submit
 * button in step with the three input fields. The code button asks RegisterLogin for a
 * verification code and, once the code is sent, runs a 60-tick countdown on the activity's shared
 * Timer. The submit button checks the inputs, then calls registerPhone or modifyPassword. On
 * success it stores the credentials through SPUtil and logs in, which sets LOGIN_SUCCESS as the
 * result and finishes the activity.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    companion object {
        /**
         * Result code set by login() just before finish(), so the caller can tell that a login
         * succeeded.
         */
        const val LOGIN_SUCCESS = 201
        const val FLAG_REGISTER = "register"
        const val FLAG_PASSWORD = "password"
        private const val FLAG_KEY = "flag_key"
        /**
         * Any flag other than the two public constants throws IllegalArgumentException, so only
         * those two values are ever written to the extra.
         */
        fun getIntent(context: Context, flag: String): Intent {
            return Intent(context, RegisterActivity::class.java).apply {
                if (flag == FLAG_PASSWORD || flag == FLAG_REGISTER) {
                    putExtra(FLAG_KEY, flag)
                } else throw IllegalArgumentException("flag只能取“register”和“password”")
            }
        }
    }

    private var registerLogin: RegisterLogin? = null
    /**
     * Read once, on first access in onCreate. If the extra is missing or the intent is null, the
     * screen falls back to register mode.
     */
    private val flag: String by lazy {
        intent?.getStringExtra(FLAG_KEY) ?: FLAG_REGISTER
    }

    /**
     * One Timer for the activity's whole lifetime, shared by every countdown and cancelled in
     * onDestroy.
     */
    private var timer = Timer()
    /**
     * Holds the countdown task that is running now, so the task's own run() can cancel itself when
     * it reaches zero.
     */
    var timerTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        if (flag == FLAG_REGISTER) {
            titleText.text = "账号注册"
            sign.text = "注册"
            passwordEdit.hint = "密码"
        } else if (flag == FLAG_PASSWORD) {
            titleText.text = "找回密码"
            sign.text = "登录"
            passwordEdit.hint = "设置新密码"
            // Password mode hides bottom_view and pre-checks the box, so the checkbox guard in the
            // submit handler passes without any user action.
            bottom_view.visibility = View.GONE
            smooth_check_box.isChecked = true
        }
        // Without LinkMovementMethod, the ClickableSpans in the agreement text would not receive
        // taps.
        private_text.movementMethod = LinkMovementMethod()
        private_text.text = getAgreementText()
        goBack.setOnClickListener {
            finish()
        }
        // All three fields share this watcher, so every edit recomputes both states from all
        // fields, not only the one that changed.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // Selected only at exactly 11 characters; for example, 10 characters leaves it
                // unselected, and the click handler then shows the format toast.
                verification.isSelected = userNameEdit.text.length == 11
                // This only drives the button's look. The click handler below repeats its own
                // checks and does not read isSelected.
                sign.isSelected =
                    !userNameEdit.text.isBlank() &&
                    !verificationEdit.text.isBlank() &&
                    !passwordEdit.text.isBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
        userNameEdit.addTextChangedListener(textWatcher)
        verificationEdit.addTextChangedListener(textWatcher)
        passwordEdit.addTextChangedListener(textWatcher)


        //发送验证码
        verification.setOnClickListener {
            val phoneNum = userNameEdit.text.toString()
            // Two guards, in order: isSelected reflects the input length, and isEnabled is false
            // while a countdown runs.
            if (!it.isSelected) {
                if (phoneNum.isEmpty()) {
                    toast(this, "请先输入手机号，再获取验证码")
                } else {
                    toast(this, "请输入正确的手机号")
                }
                return@setOnClickListener
            }
            if (!it.isEnabled) {
                toast(this, "请等满60s后再试")
                return@setOnClickListener
            }
            requestVerification(phoneNum, verification)
        }
        sign.setOnClickListener {
            val phoneNum = userNameEdit.text.toString()
            val verCode = verificationEdit.text.toString()
            val password = passwordEdit.text.toString()
            // Checks run in a fixed order (agreement box, 11-character number, code, password),
            // and the first failure shows a toast and returns.
            if (!smooth_check_box.isChecked) {
                toast("请先勾选下方按钮")
                return@setOnClickListener
            }
            if (phoneNum.length != 11) {
                toast(this, "手机号格式错误")
                return@setOnClickListener
            }
            if (verCode.isBlank()) {
                toast(this, "验证码不能为空")
                return@setOnClickListener
            }
            if (password.isBlank()) {
                toast(this, "密码不能为空")
                return@setOnClickListener
            }
            if (flag == FLAG_PASSWORD) {
                retrievePassword(phoneNum, password, verCode)
            } else if (flag == FLAG_REGISTER) {
                register(phoneNum, password, verCode)
            }
        }
        // Created after the listeners are attached. Every use goes through ?., so a call simply
        // does nothing while this is null.
        registerLogin = RegisterLogin(this)
    }


    //用户协议、隐私政策
    private fun getAgreementText(): SpannableStringBuilder {
        // Builds a fixed lead-in followed by two segments. Each segment has a ClickableSpan that
        // opens AgreementContentActivity with its own AgreementType, plus a colour span over the
        // same full range.
        val builder = SpannableStringBuilder()
        val agreementStr = SpannableString("《用户协议》")
        val privateStr = SpannableString("《隐私政策》")
        agreementStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(AgreementContentActivity.getIntent(this@RegisterActivity, AgreementType.fuwu))
            }

        }, 0, agreementStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privateStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(AgreementContentActivity.getIntent(this@RegisterActivity, AgreementType.yinsi))
            }

        }, 0, privateStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置这里协议颜色
        agreementStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#002BFF")),
            0,
            agreementStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privateStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#002BFF")),
            0,
            privateStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The spans are attached before appending, so they carry over into the builder at their
        // new offsets.
        builder.append("我已阅读并同意").append(agreementStr).append("和").append(privateStr)
        return builder
    }

    //发送验证码
    private fun requestVerification(
        phoneNum: String,
        textView: TextView
    ) {

        // On ret 200 the countdown starts, and on 700 a specific toast is shown. Any other ret
        // produces no feedback.
        registerLogin?.requestVerificationCode(
            phoneNum = phoneNum,
            onSuccess = {
                when (it.ret) {
                    200 -> {
                        toast(this, "发送成功")
                        // A disabled button trips the isEnabled guard in the click handler, which
                        // blocks repeated requests until the countdown ends.
                        textView.isEnabled = false
                        // 60 秒倒计时，结束后恢复按钮
                        timer.schedule(object : TimerTask() {
                            // Starts at 60 and is decremented before it is shown, so the first
                            // tick one second in shows 59s. The 60th tick reaches 0 and restores
                            // the button.
                            var t = 60
                            override fun run() {
                                // Timer tasks run on a background thread, so the view updates and
                                // the change to t are posted to the UI thread.
                                runOnUiThread {
                                    t--
                                    textView.text = "${t}s"
                                    if (t == 0) {
                                        textView.text = "获取验证码"
                                        textView.isEnabled = true
                                        // Only the task is cancelled, which leaves the shared
                                        // Timer free to schedule the next countdown.
                                        timerTask?.cancel()
                                    }
                                }
                            }
                        }.also {
                            timerTask = it
                        }, 1000, 1000)
                    }
                    700 -> toast(this, "号码已被注册")
                }

            },
            onError = { it ->
                toast(this, it)
            }
        )
    }

    //注册
    private fun register(phoneNum: String, password: String, code: String) {
        registerLogin?.registerPhone(
            phoneNum = phoneNum,
            password = password,
            code = code,
            onSuccess = {
                val jsonObject: JSONObject? = try {
                    JSONObject(it)
                } catch (e: Exception) {
                    MobclickAgent.reportError(this, e)
                    toast("服务器异常")
                    null
                }
                if (jsonObject == null) return@registerPhone
                if (jsonObject.getInt("ret") == 200) {
                    toast(this, "注册成功")
                    // The credentials are saved before login(), so they persist even if the login
                    // call then fails.
                    SPUtil.getInstance().putString("phone_number_k", phoneNum)
                        .putString("password_k", password)
                    login(phoneNum, password)
                } else {
                    // For any ret other than 200, the server's msg field is shown as is.
                    toast(this, jsonObject.getString("msg"))
                }
            },
            onError = {
                toast(this, it)
            }
        )
    }

    //找回密码
    private fun retrievePassword(phoneNum: String, password: String, code: String) {
        // Same flow as register(), but through modifyPassword, with its own success message.
        registerLogin?.modifyPassword(
            phoneNum = phoneNum,
            password = password,
            code = code,
            onSuccess = {
                val jsonObject: JSONObject? = try {
                    JSONObject(it)
                } catch (e: Exception) {
                    MobclickAgent.reportError(this, e)
                    toast("服务器异常")
                    null
                }
                if (jsonObject == null) return@modifyPassword
                if (jsonObject.getInt("ret") == 200) {
                    toast(this, "修改密码成功")
                    SPUtil.getInstance().putString("phone_number_k", phoneNum)
                        .putString("password_k", password)
                    login(phoneNum, password)
                } else {
                    toast(this, jsonObject.getString("msg"))
                }
            },
            onError = { toast(this, it) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Timer drops any pending countdown tick, so none touches the views after
        // destruction.
        timer.cancel()
    }

    //登录
    private fun login(phoneNum: String, password: String) {
        // On success it sets LOGIN_SUCCESS and finishes. On error it logs through iLog and shows
        // the message, and the screen stays open.
        registerLogin?.loginPhone(phoneNum, password, {
            toast(this, "登录成功")
            setResult(LOGIN_SUCCESS)
            finish()
        }, {
            iLog(it, "登录")
            toast(this, it)
        })
    }


}
