/*
 * Fetches the ad configuration over HTTP and caches it in SPUtil preferences for other code to
 * read. askADConfig builds a GET URL from package name, version and channel, and queues it on a
 * shared Volley queue. The response callback stores the raw JSON of each page entry, then uses the
 * Gson-parsed AdData for typed values such as the splash flag, splash period and SDK keys.
 * LifecycleCallbacks reads the splash flag and period stored here.
 */
package com.valrobex.adlibrary.util

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.valrobex.adlibrary.bean.AdData
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.eLog

/**
 * 获取广告配置
 */
object AdUtil {
    /**
     * Created on first use, so BaseConstant.context must already be set when askADConfig first
     * runs.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(BaseConstant.context) }

    /**
     * By default the version is the installed package's versionName; callers can override any of
     * the three parameters.
     */
    fun askADConfig(
        version: String = BaseConstant.context.packageManager.getPackageInfo(
            BaseConstant.context.packageName, 0
        ).versionName,
        channel: String = BaseConstant.channel,
        name: String = BaseConstant.context.packageName,
    ) {
        val url =
            "http://203.0.113.1:8080/ytkapplicaton/anChengXingfanyi?name=${name}&version=${version}&channel=${channel}"
        eLog(url, "广告url")
        // A null request body makes this a plain GET, and Volley runs both listeners on the main
        // thread.
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            {
                try {
                    // If "data" is absent, getJSONObject throws, the empty catch below takes it,
                    // and nothing is stored.
                    val jsonObject = it.getJSONObject("data")
                    val adData = Gson().fromJson(jsonObject.toString(), AdData::class.java)
                    //start_page
                    SPUtil.getInstance().putString("start_page", jsonObject.getString("start_page"))
                    // Each getString throws when its key is missing, so the first absent page key
                    // skips every later write, including the splash flag and SDK keys, while
                    // earlier writes stay stored.
                    SPUtil.getInstance().putString("home_page", jsonObject.getString("home_page"))
                    SPUtil.getInstance().putString("cat_page", jsonObject.getString("cat_page"))
                    SPUtil.getInstance().putString("dog_page", jsonObject.getString("dog_page"))
                    SPUtil.getInstance().putString("zoo_page", jsonObject.getString("zoo_page"))
                    SPUtil.getInstance().putString("exit_page", jsonObject.getString("exit_page"))
                    SPUtil.getInstance()
                        .putString("setting_page", jsonObject.getString("setting_page"))

                    // A missing start_page or spread_screen stores false, which turns the splash
                    // ad off.
                    SPUtil.getInstance().putBoolean(
                        "ad_splash_status",
                        adData.start_page?.spread_screen?.status ?: false
                    )
                    // Defaults to 5, the same fallback LifecycleCallbacks uses when it reads this
                    // key; that code treats the value as seconds.
                    SPUtil.getInstance().putInt(
                        "ad_spread_period",
                        adData.start_page?.spread_screen?.times ?: 5
                    )
                    // SDK keys are written only when Advertisement is present; otherwise the
                    // values stored earlier stay as they are.
                    adData.Advertisement?.apply {
                        SPUtil.getInstance().putString("kTouTiaoAppKey", kTouTiaoAppKey)
                            .putString("kTouTiaoKaiPing", kTouTiaoKaiPing)
                            .putString("kTouTiaoBannerKey", kTouTiaoBannerKey)
                            .putString("kTouTiaoChaPingKey", kTouTiaoChaPingKey)
                            .putString("kTouTiaoSeniorKey", kTouTiaoSeniorKey)
                            .putString("kTouTiaoJiLiKey", kTouTiaoJiLiKey)

                            .putString("kGDTMobSDKAppKey", kGDTMobSDKAppKey)
                            .putString("kGDTMobSDKChaPingKey", kGDTMobSDKChaPingKey)
                            .putString("kGDTMobSDKKaiPingKey", kGDTMobSDKKaiPingKey)
                            .putString("kGDTMobSDKBannerKey", kGDTMobSDKBannerKey)
                            .putString("kGDTMobSDKNativeKey", kGDTMobSDKNativeKey)
                            .putString("kGDTMobSDKJiLiKey", kGDTMobSDKJiLiKey)
                    }
                } catch (e: Exception) {
                }


            },
            {
            })
        // The error listener is empty, so a failed request leaves all earlier stored values
        // unchanged.
        requestQueue.add(request)
    }
}
