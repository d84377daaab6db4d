/*
 * Shows the ads configured for one page, read as AdPager JSON stored under the page name. Each
 * slot whose status is on asks pick for a source by weight, then calls GDT_AD or TT_AD with the
 * matching container. start_page runs only the splash and then goOn, either at once or when the
 * splash closes; other pages run banner, native and interstitial independently. Every container
 * and dialog used passes through remember, so hideAd can clear them.
 */
package com.valrobex.adlibrary.manager

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.bean.AdPager
import com.valrobex.adlibrary.bean.AdType
import java.lang.ref.WeakReference
import kotlin.random.Random

/**
 * 按页面配置展示广告
 */
class AdController(private val activity: Activity, private val page: String) {

    private var container: FrameLayout? = null //开屏/原生广告容器
    private var bannerContainer: FrameLayout? = null //Banner容器

    // 参数可为空（findViewById 的结果），为空就不展示
    fun setContainer(container: FrameLayout?): AdController {
        this.container = container
        return this
    }

    fun setBannerContainer(container: FrameLayout?): AdController {
        bannerContainer = container
        return this
    }

    fun showAd() {
        val pager = adPager()
        // 启动页只有开屏，没有开屏就直接往下走
        if (page == START_PAGE) {
            val box = container
            // origin is null when there is no config, the slot is off or no source is picked, and
            // each of these cases falls through to goOn.
            val origin = pager?.spread_screen?.takeIf { it.status }?.let { pick(it) }
            when {
                box == null -> goOn()
                origin == GDT -> GDT_AD.showSplash(remember(box)) { goOn() }
                origin == TOUTIAO -> TT_AD.showSplash(remember(box)) { goOn() }
                else -> goOn()
            }
            return
        }
        bannerContainer?.let { box ->
            when (pager?.banner_screen?.takeIf { it.status }?.let { pick(it) }) {
                GDT -> GDT_AD.showBanner(remember(box))
                TOUTIAO -> TT_AD.showBanner(remember(box))
            }
        }
        container?.let { box ->
            when (pager?.native_screen?.takeIf { it.status }?.let { pick(it) }) {
                GDT -> GDT_AD.showNative(remember(box))
                TOUTIAO -> TT_AD.showNative(remember(box))
            }
        }
        // The interstitial opens a dialog on this activity, so it is skipped once the activity is
        // finishing.
        if (!activity.isFinishing) {
            when (pager?.insert_screen?.takeIf { it.status }?.let { pick(it) }) {
                GDT -> remember(GDT_AD.showInsert(activity))
                TOUTIAO -> remember(TT_AD.showInsert(activity))
            }
        }
    }

    // 本页配置，没有或解析失败为 null
    private fun adPager(): AdPager? = try {
        Gson().fromJson(SPUtil.getInstance().getString(page), AdPager::class.java)
    } catch (e: Exception) {
        null
    }

    // 按 adPercent 的比例随机选广告平台
    private fun pick(type: AdType): String? {
        val origins = type.adOrigin
        val percents = try {
            type.adPercent
        } catch (e: Exception) {
            emptyList()
        }
        // Weights line up with origins by index: a missing or negative percent counts as 0, and
        // extra percents are ignored.
        val weights = origins.indices.map { percents.getOrElse(it) { 0 }.coerceAtLeast(0) }
        if (weights.sum() <= 0) return origins.firstOrNull()
        // Example: [gdt, toutiao] with [30, 70] draws r in 0..99; r from 0 to 29 drops below 0 at
        // gdt and 30 to 99 at toutiao, so gdt wins 30% of draws.
        var r = Random.nextInt(weights.sum())
        origins.forEachIndexed { i, origin ->
            r -= weights[i]
            if (r < 0) return origin
        }
        return null
    }

    // 开屏结束：SplashActivity 去首页，SplashActivityAD 直接关闭
    private fun goOn() {
        // SplashActivity moves on to the home screen; any other activity showing the start_page
        // splash simply finishes.
        val act = activity
        if (act is SplashActivity) act.gotoHome() else act.finish()
    }

    companion object {
        private const val START_PAGE = "start_page"
        private const val GDT = "gdt"
        private const val TOUTIAO = "toutiao"

        // 展示过广告的容器和插屏（弱引用），会员登录后清掉
        private val shown = mutableListOf<WeakReference<Any>>()

        /**
         * Removing cleared references and any earlier entry for the same object keeps each object
         * listed once and stops the list from growing.
         */
        private fun <T : Any> remember(ad: T): T {
            shown.removeAll { it.get() == null || it.get() === ad }
            shown.add(WeakReference(ad))
            return ad
        }

        /**
         * Clears recorded containers and dismisses showing dialogs, skipping objects already
         * collected, then forgets every entry.
         */
        fun hideAd() {
            shown.forEach {
                when (val ad = it.get()) {
                    is ViewGroup -> ad.removeAllViews()
                    is Dialog -> if (ad.isShowing) ad.dismiss()
                }
            }
            shown.clear()
        }
    }
}
