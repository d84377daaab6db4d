/*
 * Lets a logged-in user pick a VIP plan and a payment channel, then starts a payment through a web
 * page. onCreate stores the choices in currentCombo and currentPayType. The open button makes sure
 * the agreement box is ticked, then calls buy, which checks login and VIP state before
 * payByWxOrAli builds the payment URL. If the matching payment app is installed, the URL loads in
 * an AgentWeb; otherwise it opens in PlayActivity for a result. Eight seconds after the payment
 * starts, a dialog asks about the result, and either answer runs check, which logs in again with
 * the stored credentials.
 */
package com.renlalio.baselibrary.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.SmoothCheckBox
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.PayBean
import com.renlalio.baselibrary.dialog.ConfirmPaymentDialog
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

import kotlin.random.Random

class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {

    /**
     * Created in go(); destroyed when the payment question is answered, and its lifecycle is ended
     * in onDestroy.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * Null means no account, so buy sends the user to SignActivity. The observer only replaces it
     * with non-null values.
     */
    private var currentInfo: LoginBean? = null
    /**
     * Only created in go(), so on the PlayActivity path it may still be null and the show and
     * dismiss calls do nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    private var currentPayType = PayType.ali
    private val registerLogin: RegisterLogin by lazy { RegisterLogin(this) }
    /**
     * Set by go() or by a REQUEST_CODE result and never cleared, so any later vip change seen on
     * this screen shows the success toast.
     */
    private var isPay = false
    companion object {
        private const val PAY_ALI_URL = "https://www.pay-service.example/pay/aliv2/wappay/pay.php"
        private const val PAY_WX_URL = "https://www.pay-service.example/pay/wxh5/dafa.php"

        private const val REQUEST_CODE = 999

        private const val ALI = "ALI"
        private const val WX = "WX"
    }

    /**
     * type is the channel code placed inside the trade string built in pay().
     */
    enum class PayType(val type: String) {
        ali(ALI),
        wx(WX)
    }

    /**
     * Each entry feeds PayBean; price and subject end up in the payment URL query.
     */
    enum class Combo(val price: Float, val trade: String, val subject: String) {
        perpetual(56.66F, "VIP13", "永久卡",),
        year(66.66F, "VIP12", "年卡"),
        quarter(48.66F, "VIP3", "季卡"),
        month(46.66F, "VIP1", "月卡"),
    }

    /**
     * Defaults to perpetual, which matches the layout preselected in onCreate.
     */
    var currentCombo = Combo.perpetual

    /**
     * Runs the delayed payment prompt on the main thread; onDestroy clears it so the prompt never
     * fires after the activity is gone.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.white)
            .init()
        findViewById<ImageView>(R.id.goBack).setImageResource(R.drawable.ic_close)
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = "会员"

        val privateText = findViewById<TextView>(R.id.private_text)
        privateText.movementMethod = LinkMovementMethod()
        // LinkMovementMethod is needed for the ClickableSpan in the agreement text to receive
        // taps.
        privateText.text = getPrivateText { startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu)) }

        // Read before observing, so the value LiveData delivers on start compares equal and shows
        // no toast.
        currentInfo = LoginBean.liveData.value
        LoginBean.liveData.observe(this) {
            if(it!=null){
                // Compared before currentInfo is overwritten: for example, vip 0 followed by vip 1
                // while isPay is true shows the toast once.
                if(isPay && it.vip != currentInfo?.vip){
                    toast(this, "支付成功")
                }
                currentInfo = it
            }
        }
        val combos = arrayOf(
            findViewById<ConstraintLayout>(R.id.perpetual) to Combo.perpetual,
            findViewById<ConstraintLayout>(R.id.year) to Combo.year,
            findViewById<ConstraintLayout>(R.id.quarter) to Combo.quarter,
            findViewById<ConstraintLayout>(R.id.month) to Combo.month
        )
        // The first pair is perpetual, which keeps the highlight in step with currentCombo's
        // default.
        combos.firstOrNull()?.first?.isSelected = true
        // Select the tapped combo and deselect the others
        val onClick: (View) -> Unit = { view ->
            combos.forEach { (layout, combo) ->
                layout.isSelected = layout == view
                if (layout == view) {
                    currentCombo = combo
                }
            }
        }
        combos.forEach {
            it.first.setOnClickListener(onClick)
        }
        // alipay starts selected to match currentPayType's default of ali.
        val alipay = findViewById<ConstraintLayout>(R.id.alipay)
        val wechat = findViewById<ConstraintLayout>(R.id.wechat)
        alipay.isSelected = true
        alipay.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.wechat).isSelected = false
            it.isSelected = true
            currentPayType = PayType.ali
        }
        wechat.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.alipay).isSelected = false
            it.isSelected = true
            currentPayType = PayType.wx
        }

        findViewById<TextView>(R.id.open).setOnClickListener {
            // When unchecked, the dialog callback ticks the box itself before buying.
            if(!findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked){
                ConfirmPaymentDialog(this) {
                    findViewById<SmoothCheckBox>(R.id.smooth_check_box).isChecked = true
                    buy()
                }.show()
            }else{
                buy()
            }
        }
    }


    fun buy(){
        if(currentInfo == null){
            Toast.makeText(this, "请先注册账户", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this,SignActivity::class.java))
            return
        }
        try {
            // If vip is null, the !! throws, the catch prints it, and the purchase goes on as for
            // a non-VIP user.
            if(currentInfo?.vip!!>0){
                Toast.makeText(this, "您已是VIP用户", Toast.LENGTH_SHORT).show()
                return
            }
        }catch (e:Exception){e.printStackTrace()}
        // A null id skips payment and the delayed prompt entirely.
        currentInfo?.id?.toString()?.let { userId ->
            payByWxOrAli(
                this, currentPayType,
                PayBean(
                    userId,
                    currentCombo.trade,
                    currentCombo.price,
                    currentCombo.subject
                ),
            )
            // Ask the user about the payment result after a fixed delay
            mHandler.postDelayed({
                // Fires 8000 ms after payment starts on either path. Both answers do the same
                // thing: destroy the web view and re-check the account.
                loadingDialog?.dismiss()
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("是否完成支付？")
                    .setNegativeButton("否") { _, _ ->
                        agentWeb?.destroy()
                        check()
                    }
                    .setPositiveButton("是") { _, _ ->
                        agentWeb?.destroy()
                        check()
                    }
                    .show()
            }, 8000)
        }
    }


    /**
     * Shows the loading dialog and re-logs in with the phone and password, or, without a phone
     * number, with openid and type. Both callbacks only dismiss the dialog.
     */
    private fun check() {
        loadingDialog?.show()
        currentInfo?.let {
            if(!it.mobile.isNullOrBlank()){
                registerLogin.loginPhone(it.mobile, it.password.toString(),{
                    loadingDialog?.dismiss()
                },{ loadingDialog?.dismiss() },true)
            }else{
                registerLogin.doThirdlyLogin(it.openid.toString(),it.type.toString(),
                    {
                        loadingDialog?.dismiss()
                    },
                    {
                        loadingDialog?.dismiss()
                    })
            }
        }
    }

    /**
     * Builds "我已阅读并同意《会员协议》。" where only the bracketed title is clickable and blue; click runs
     * when it is tapped.
     */
    private fun getPrivateText(click: () ->Unit): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val memberAgreement = SpannableString("《会员协议》").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click()
                }
            }, 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#002BFF")), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append("我已阅读并同意").append(memberAgreement).append("。")
        return builder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any return from PlayActivity counts as a payment attempt.
        if (requestCode == REQUEST_CODE) {
            isPay = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun payByWxOrAli(context: Context, type: PayType, payBean: PayBean) {

        fun pay(url:String){
            var path = url
            // Strips a leading underscore; for example, "_360" becomes "360", which is then
            // replaced by "SLL".
            var channel = BaseConstant.channel.removePrefix("_")
            if(channel == "360"){
                channel = "SLL"
            }
            val grade = payBean.grade
            val label = applicationInfo.loadLabel(packageManager)
            val userId = payBean.userId
            // Uppercased with the configuration locale of BaseConstant.context.
            val upperChannel = channel.uppercase(BaseConstant.context.resources.configuration.locale)
            // Random.nextInt excludes its upper bound, so the suffix is 10000..99998. For grade G,
            // user 42, channel SLL and ali, the result looks like G_42_SLL_ALI_12345.
            val trade = "${grade}_${userId}_${upperChannel}_${type.type}_${Random.nextInt(10000, 99999)}"
            val price = payBean.price
            val subtitle = payBean.subject
            // The app label and the plan subject, joined by a space, fill both subject and body;
            // price is the Float text, for example 56.66.
            path += "?trade=$trade&subject=$label $subtitle&price=$price&body=$label $subtitle"
            iLog(path, "支付URL")
            fun go(){
                isPay = true
                // The parent LinearLayout is created here and never added to this activity's
                // layout; the page is only loaded, while the loading dialog covers the screen.
                agentWeb = AgentWeb.with(this)
                    .setAgentWebParent(LinearLayout(this), LinearLayout.LayoutParams(-1, -1))
                    .useDefaultIndicator()
                    .createAgentWeb()
                    .ready()
                    .go(path)
                loadingDialog = LoadingDialog(this)
                loadingDialog?.setTitleText("加载中...")?.setCancelable(false)?.show()
            }
            when (type) {
                PayType.ali -> {
                    try {
                        // getPackageInfo throws when the package is absent, which sends the same
                        // URL to PlayActivity for a result instead.
                        packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                        go()
                    } catch (e: Exception) {
                        toast("未安装支付宝")
                        startActivityForResult(PlayActivity.getIntent(context, path), REQUEST_CODE)
                    }
                }
                PayType.wx -> {
                    try {
                        packageManager.getPackageInfo("com.tencent.mm", 0)
                        go()
                    } catch (e: Exception) {
                        toast("未安装微信")
                        startActivityForResult(PlayActivity.getIntent(context, path), REQUEST_CODE)
                    }
                }
            }
        }
        // Only the base URL depends on type; the rest of the query is built the same way for both.
        when (type) {
            PayType.ali -> pay(PAY_ALI_URL)
            PayType.wx  -> pay(PAY_WX_URL)
        }
    }
}
