/*
 * Shows a launch screen that keeps SDK setup and the start-page ad behind a stored agreement flag.
 * If the flag was set earlier, onCreate runs initSdkAndShowAd at once. Otherwise a non-cancelable
 * AgreementDialog must be accepted; accepting stores the flag and runs the same setup, while
 * declining closes the activity. BaseApplication.setFromStart is set true in onCreate and false in
 * onDestroy, marking the span this screen is alive. gotoHome is public and is not called here.
 */
package com.valrobex.adlibrary

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.qq.e.comm.managers.setting.GlobalSetting
import com.tencent.tauth.Tencent
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil

class SplashActivity : AppCompatActivity() {

    private lateinit var adController: AdController

    /**
     * Read once when the activity is constructed; accepting the dialog writes the preference but
     * not this field, so the new value only counts on a later launch.
     */
    private val isAgreement = SPUtil.getInstance().getBoolean("AGREEMENT_KEY")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        BaseApplication.setFromStart(true)

        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
            .init()

        // setContainer returns the controller, so the chained result is what gets stored, and
        // showAd later uses the splashAd frame.
        adController = AdController(this, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splashAd))
        findViewById<TextView>(R.id.tv_).text =
            packageManager.getApplicationLabel(applicationInfo)

        if (isAgreement)
            initSdkAndShowAd()
        else AgreementDialog(this).apply {
            setCancelable(false)
            setOnPositiveClick {
                dismiss()
                SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
                initSdkAndShowAd()
            }
            setOnNegativeClick {
                dismiss()
                finish()
            }
        }.show()

        // Runs regardless of the agreement state, right after the dialog is shown or the ad
        // starts, without waiting for the user.
        AdUtil.askADConfig()
    }

    /**
     * 初始化广告与统计 SDK，并展示开屏广告
     */
    private fun initSdkAndShowAd() {
        // These global settings are applied before any of the SDK init calls below.
        GlobalSetting.setConvOptimizeInfo(hashMapOf("hieib" to false))
        GlobalSetting.setAgreeReadPrivacyInfo(hashMapOf("ssid" to false, "bssid" to false))
        GlobalSetting.setEnableCollectAppInstallStatus(false)
        Tencent.setIsPermissionGranted(true)

        TT_AD.init(BaseApplication.application)
        GDT_AD.init(BaseApplication.application)
        // The trailing null leaves the push secret unset.
        UMConfigure.init(
            BaseApplication.application, "YOUR_UMENG_APP_KEY", BaseConstant.channel,
            UMConfigure.DEVICE_TYPE_PHONE, null
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        // The ad is shown only after every init call in this method has run.
        adController.showAd()
    }

    fun gotoHome() {
        // Once finish() has run, isFinishing is true, so a second call does not start the home
        // screen again.
        if (!isFinishing) {
            startActivity(Intent(this, BaseConstant.homeActivityCls))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.setFromStart(false)
    }
}
