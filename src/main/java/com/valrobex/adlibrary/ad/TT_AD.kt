/*
 * Mirrors GDT_AD for TTAdSdk: every call resolves its id through key, preferring a non-blank
 * stored id saved under the AdConstants constant's name and otherwise using the constant. The app
 * id is read only when init runs, while each show call reads its placement id afresh, so a newly
 * stored placement id applies from the next show. showInsert returns the Dialog that AdController
 * records for hideAd.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.renlalio.baselibrary.AdConstants
import com.renlalio.baselibrary.utils.SPUtil

/**
 * 头条（穿山甲）广告
 */
object TT_AD {

    // 服务端下发的 ID，没有就用默认值
    private fun key(name: String, def: String) =
        SPUtil.getInstance().getString(name)?.takeIf { it.isNotBlank() } ?: def

    fun init(application: Application) {
        TTAdSdk.init(application, key("kTouTiaoAppKey", AdConstants.kTouTiaoAppKey))
    }

    //开屏，关闭后回调 onClose
    fun showSplash(container: FrameLayout, onClose: () -> Unit) =
        TTAdSdk.showSplash(container, key("kTouTiaoKaiPing", AdConstants.kTouTiaoKaiPing), onClose)

    fun showBanner(container: FrameLayout) =
        TTAdSdk.showBanner(container, key("kTouTiaoBannerKey", AdConstants.kTouTiaoBannerKey))

    //原生（模板）广告
    fun showNative(container: FrameLayout) =
        TTAdSdk.showNative(container, key("kTouTiaoSeniorKey", AdConstants.kTouTiaoSeniorKey))

    //插屏
    fun showInsert(activity: Activity): Dialog =
        TTAdSdk.showInterstitial(activity, key("kTouTiaoChaPingKey", AdConstants.kTouTiaoChaPingKey))
}
