/*
 * Tracks whether the app is in the foreground by counting activity starts minus stops, and may
 * launch the ad splash activity when the app returns to the foreground. When the count drops to
 * zero, it saves the time the app went to the background. On the next start, it compares the
 * elapsed time with the stored period and checks the splash flag written by AdUtil. The companion
 * flag isShowAd can suppress a single check.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Android starts the new activity before stopping the old one, so switching between screens
     * keeps this count above zero.
     */
    private var activityFrontCount: Int = 0
    private var isFront: Boolean = false
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        iLog("onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {

        iLog("onActivityStarted")
        activityFrontCount++
        if (!isFront) {
            isFront = true
            iLog("进入前台", "前后台切换")
            if (!listOf<Class<*>?>(
                    BaseConstant.splashActivityCls,
                    BaseConstant.splashAdActivityCls
                ).contains(activity.javaClass)
            ) {
                gotoSplashADActivity(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        iLog("onActivityResumed")
    }

    override fun onActivityPaused(activity: Activity) {
        iLog("onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {
        iLog("onActivityStopped")
        activityFrontCount--
        if (activityFrontCount == 0) {
            iLog("进入后台", "前后台切换")
            isFront = false
            SPUtil.getInstance().putLong(AD_APP_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        iLog("onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        iLog("onActivityDestroyed")
    }

    private fun gotoSplashADActivity(activity: Activity) {
        // Because && short-circuits, needSplashAD runs, and may reset isShowAd, only when the
        // splash flag is on.
        if (SPUtil.getInstance().getBoolean("ad_splash_status") && needSplashAD()) {
            BaseConstant.splashAdActivityCls?.let { replacedClass ->
                activity.startActivity(Intent(activity, replacedClass))
            }
        }
    }

    private fun needSplashAD(): Boolean {
        // When the flag is false, one check returns false and sets the flag back to true, so
        // suppression lasts for only one return to the foreground.
        if (isShowAd) {
            val time: Long =
                System.currentTimeMillis() - SPUtil.getInstance()
                    .getLong(AD_APP_BACKGROUND_TIME, 0)
            val second=SPUtil.getInstance().getInt("ad_spread_period", 5) *1000L
            // Example: a period of 5 gives 5000 ms, so 4000 ms in the background gives false and
            // 6000 ms gives true; a period of 0 always gives false.
            return time >= second && second != 0L
        } else {
            isShowAd = true
            return false
        }
    }

    companion object {
        const val AD_APP_BACKGROUND_TIME = "app_back_time"
        var isShowAd: Boolean = true
    }
}
