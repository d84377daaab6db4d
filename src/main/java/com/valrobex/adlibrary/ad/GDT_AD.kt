/*
 * Calls the GDT SDK for each ad placement with an id from key. key reads the stored id under the
 * preference name of the matching AdConstants constant and falls back to that constant's value
 * when the stored id is missing or blank, whitespace included. AdController decides which
 * placement and which of GDT_AD and TT_AD to call; showInsert returns the interstitial's Dialog so
 * it can be dismissed later.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.widget.FrameLayout
import com.qq.e.ads.GDTAds
import com.renlalio.baselibrary.AdConstants
import com.renlalio.baselibrary.utils.SPUtil

/**
 * 广点通广告
 */
object GDT_AD {

    // 服务端下发的 ID，没有就用默认值
    private fun key(name: String, def: String) =
        SPUtil.getInstance().getString(name)?.takeIf { it.isNotBlank() } ?: def

    fun init(application: Application) {
        GDTAds.init(application, key("kGDTMobSDKAppKey", AdConstants.kGDTMobSDKAppKey))
    }

    //开屏，关闭后回调 onClose
    fun showSplash(container: FrameLayout, onClose: () -> Unit) =
        GDTAds.showSplash(container, key("kGDTMobSDKKaiPingKey", AdConstants.kGDTMobSDKKaiPingKey), onClose)

    fun showBanner(container: FrameLayout) =
        GDTAds.showBanner(container, key("kGDTMobSDKBannerKey", AdConstants.kGDTMobSDKBannerKey))

    fun showNative(container: FrameLayout) =
        GDTAds.showNative(container, key("kGDTMobSDKNativeKey", AdConstants.kGDTMobSDKNativeKey))

    //插屏
    fun showInsert(activity: Activity): Dialog =
        GDTAds.showInterstitial(activity, key("kGDTMobSDKChaPingKey", AdConstants.kGDTMobSDKChaPingKey))
}
