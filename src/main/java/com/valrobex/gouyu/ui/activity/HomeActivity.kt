/*
 * Hosts the home screen: onCreate puts the translation fragment into main_view, and clicks
 * forwarded from that fragment through onItemClick add or re-show one of four other fragments on
 * top of it. The back key later hides the current one. initListener wires the settings-drawer
 * views. initLoginInfo keeps those views in step with LoginBean.liveData and caches the vip level
 * in vipGrade for the members button. updateData copies the incentive-video status from the stored
 * setting_page JSON into the IsShowAD preference; it runs at start and after each logout or
 * account deletion.
 */
package com.valrobex.gouyu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.bean.AdPager
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.R
import com.valrobex.gouyu.ui.fragment.CatDogVoiceFragment
import com.valrobex.gouyu.ui.fragment.CatDogVoiceFragment.Animal
import com.valrobex.gouyu.ui.fragment.SettingFragment
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import com.valrobex.gouyu.ui.fragment.ZooVoiceFragment
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.bean.DataBean
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.GsonUtils
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.ToastUtils

class HomeActivity : AppCompatActivity(), TranslationFragment.OnItemClickListener {
    private val translationFragment by lazy {  TranslationFragment() }
    private val settingFragment by lazy { SettingFragment() }
    private val zooVoiceFragment by lazy { ZooVoiceFragment() }
    private val dogFragment by lazy{ CatDogVoiceFragment.newInstance(Animal.dog)}
    private val catFragment by lazy{ CatDogVoiceFragment.newInstance(Animal.cat)}
    private val adController by lazy { AdController(this,"setting_page") }
    /**
     * Building the array reads every lazy property above, so all five fragments are created with
     * the activity rather than on first use. onItemClick relies on the fixed indices: 0
     * translation, 1 settings, 2 zoo, 3 dog, 4 cat.
     */
    private val fragments = arrayOf(translationFragment, settingFragment,zooVoiceFragment,dogFragment,catFragment)
    /**
     * The fragment most recently picked in onItemClick; onKeyDown hides this one.
     */
    private var currentFragment: Fragment = fragments[0]
    private val dialog by lazy { ExitDialog(this) }
    /**
     * null while no user is logged in or before the first LiveData emission, 0 for an ordinary
     * account, any other value for a member; read by the openMembers click.
     */
    private var vipGrade: Int? = null
    /**
     * Matches the clicked view by identity against views looked up in this activity, so only these
     * four ids act. A fragment hidden earlier by the back key is shown again in place; one never
     * added is added over main_view and pushed onto the back stack; one already visible is left
     * alone. Example: the first tap on dog_language adds fragments[3] (back stack 1), back hides
     * it, and a second tap finds it hidden and only shows it, so the back stack stays at 1.
     */
    override fun onItemClick(clickView: View) {
        val transaction = supportFragmentManager.beginTransaction()

        when (clickView){
            findViewById<ImageView>(R.id.openDraw) -> {
                currentFragment = fragments[1]
                if (currentFragment.isHidden){
                    transaction.show(fragments[1]).commit()
                } else{
                    if (!fragments[1].isVisible) transaction.add(R.id.main_view, fragments[1]).addToBackStack(null).commit()
                }
            }
            findViewById<LinearLayout>(R.id.zoo_language) -> {
                currentFragment = fragments[2]
                if (currentFragment.isHidden){
                    transaction.show(fragments[2]).commit()
                } else{
                    if (!fragments[2].isVisible) transaction.add(R.id.main_view, fragments[2]).addToBackStack(null).commit()
                }
            }
            findViewById<LinearLayout>(R.id.dog_language) -> {
                currentFragment = fragments[3]
                if (currentFragment.isHidden){
                    transaction.show(fragments[3]).commit()
                } else{
                    if (!fragments[3].isVisible) transaction.add(R.id.main_view, fragments[3]).addToBackStack(null).commit()
                }
            }
            findViewById<LinearLayout>(R.id.cat_language) -> {
                currentFragment = fragments[4]
                if (currentFragment.isHidden){
                    transaction.show(fragments[4]).commit()
                } else{
                    if (!fragments[4].isVisible) transaction.add(R.id.main_view, fragments[4]).addToBackStack(null).commit()
                }
            }
        }
    }

    companion object {
        /**
         * Request code passed with the SignActivity launch from the logIn view.
         */
        private const val LOGIN_CODE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.white).statusBarDarkFont(true).init()
        setContentView(R.layout.activity_main)
        val transaction = supportFragmentManager.beginTransaction()
        // replace without addToBackStack makes the translation fragment a base layer that
        // onKeyDown never hides, so backStackEntryCount counts only fragments added by
        // onItemClick.
        transaction.replace(R.id.main_view,fragments[0])
        transaction.commit()
        updateData()
    }

    /**
     * Parses the string stored under "setting_page" into AdPager and, when it has an
     * incentive_video entry, writes that entry's status to IsShowAD. A missing entry leaves the
     * flag untouched, and any exception from reading or parsing is swallowed with the same result.
     */
    fun updateData (){
        try {
            //设置页面
            val settingPages = Gson().fromJson(SPUtil.getInstance().getString("setting_page"), AdPager::class.java)
            settingPages?.incentive_video?.let {
                SPUtil.getInstance().putBoolean("IsShowAD",it.status)
            }
        } catch (e: Exception) { }

    }
    fun initLoginInfo(headIc:ImageView){
        // Observing with this activity as lifecycle owner delivers updates only while it is
        // started. Each emission refreshes vipGrade before the layout is switched.
        LoginBean.liveData.observe(this) {
            vipGrade = it?.vip
            if (it == null){
                // A ViewSwitcher holds at most two children, here logIn and signView, and showNext
                // toggles between them, so it is called only when the other one is showing.
                findViewById<ViewSwitcher>(R.id.viewSwitcher)?.let { switcher->
                    if (switcher.currentView != findViewById<TextView>(R.id.logIn)) {
                        switcher.showNext()
                        findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                    }
                }
                findViewById<LinearLayout>(R.id.signOut).visibility = View.GONE
                findViewById<LinearLayout>(R.id.writeOff).visibility = View.GONE
                headIc.setImageResource(R.mipmap.ic_head_weidenglu)
            } else{
                findViewById<TextView>(R.id.tv2).visibility = View.INVISIBLE
                // vip 0 labels the account as an ordinary user with its id; any other value also
                // calls AdController.hideAd before labelling it a member.
                findViewById<TextView>(R.id.loginUser).text = if (it.vip == 0) "普通用户:${it.id}" else {
                    AdController.hideAd()
                    ("会员用户:${it.id}")
                }
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView != findViewById<LinearLayout>(R.id.signView)){
                    findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
                }
                findViewById<LinearLayout>(R.id.signOut).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.writeOff).visibility = View.VISIBLE
                headIc.setImageResource(R.mipmap.ic_head_denglu)
            }
        }
    }

    /**
     * Looks the views up in the activity, so it must run after the drawer layout is in the
     * hierarchy, or the setOnClickListener calls fail on a null view.
     */
    fun initListener() {
        findViewById<LinearLayout>(R.id.userProtocol).setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        }
        findViewById<LinearLayout>(R.id.privacyStatement).setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.yinsi))
        }
        findViewById<LinearLayout>(R.id.aboutUs).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.feedback).setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        //登录
        findViewById<TextView>(R.id.logIn).setOnClickListener { startActivityForResult(Intent(this, SignActivity::class.java), LOGIN_CODE) }
        // Does the same as the signOut row: after confirmation it passes an empty string to
        // LoginBean.updateUserInfo, shows tv2 and reruns updateData.
        findViewById<TextView>(R.id.loginUser).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("是否要退出登录？")
                .setPositiveButton("是"){ dialog, which ->
                    LoginBean.updateUserInfo("")
                    findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                    updateData()
                }
                .setNegativeButton("否"){ dialog, which ->
                }
                .show()
        }
        findViewById<ImageView>(R.id.openMembers).setOnClickListener {
            // Routes by the cached vipGrade: no user goes to SignActivity, an ordinary account to
            // OpenMemberActivity, and a member only gets a toast.
            if (vipGrade == null) startActivity(Intent(BaseApplication.context, SignActivity::class.java))
            else if (vipGrade == 0) startActivity(Intent(BaseApplication.context, OpenMemberActivity::class.java))
            else Toast.makeText(this,"您当前已是VIP",Toast.LENGTH_SHORT).show()
        }
        //退出登录
        findViewById<LinearLayout>(R.id.signOut).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("是否要退出登录？")
                .setPositiveButton("是"){ dialog, which ->
                    LoginBean.updateUserInfo("")
                    findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                    updateData()
                }
                .setNegativeButton("否"){ dialog, which ->
                }
                .show()
        }
        findViewById<LinearLayout>(R.id.writeOff).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("是否确定注销账号？注销后您的账号将永久删除！")
                .setPositiveButton("确定"){ dialog, which ->
                    var id: Long?
                    try {
                        // Reads the id from the login JSON stored under LoginBean.LOGIN_INFO; a
                        // missing or unparsable entry throws and is turned into null.
                        id = Gson().fromJson(SPUtil.getInstance().getString(LoginBean.LOGIN_INFO), LoginBean::class.java).id
                    } catch (e: Exception) { id = null }
                    // also runs its block after the toast, so the return ends the handler before
                    // id!! can be reached with null.
                    if (id == null)  ToastUtils.getInstance(this).showShortToast("注销失败，请重试").also { return@setPositiveButton }
                    // Only a response whose msg is "OK" counts as deleted and runs the same steps
                    // as signOut. Any other msg is shown as returned, and a parse failure or the
                    // failure callback shows the generic retry toast. Each UI step is posted with
                    // runOnUiThread so it runs on the main thread whichever thread the callbacks
                    // use.
                    RegisterLogin(this).writeOff(id!!, {
                        try {
                            val bean = GsonUtils.parseObject(it, DataBean::class.java)
                            if (bean.msg == "OK") {
                                runOnUiThread {
                                    ToastUtils.getInstance(this).showShortToast("注销成功")
                                    LoginBean.updateUserInfo("")
                                    findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                                    updateData()
                                }
                            }else runOnUiThread {
                                ToastUtils.getInstance(this).showShortToast(GsonUtils.parseObject(it, DataBean::class.java).msg)
                            }
                        } catch (e: Exception) {
                            runOnUiThread {
                                ToastUtils.getInstance(this).showShortToast("注销失败，请重试")
                            }
                        }
                    },{
                        runOnUiThread { ToastUtils.getInstance(this).showShortToast("注销失败，请重试") }
                    })
                }
                .setNegativeButton("取消"){ dialog, which ->
                }
                .show()
        }
    }
    /**
     * Consumes every back-key press. With an empty back stack it opens the exit dialog. Otherwise
     * it hides currentFragment if that fragment is visible, or opens the dialog if it is already
     * hidden. Hidden fragments stay on the back stack, so after the first onItemClick the count
     * never returns to 0 here: opening settings and pressing back twice hides settings, then shows
     * the dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (supportFragmentManager.backStackEntryCount == 0) dialog.showAd()
            else {
                if (currentFragment.isVisible) supportFragmentManager.beginTransaction().hide(currentFragment).commit()
                else {
                    dialog.showAd()
                }
            }
            return true
        }
        // Other keys and key-up events get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
