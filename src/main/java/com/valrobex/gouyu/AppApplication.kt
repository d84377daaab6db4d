/*
 * Registers the splash, ad-splash and home activity classes in BaseConstant at startup, then
 * initialises ForegroundObserver.
 */
package com.valrobex.gouyu

import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.ForegroundObserver

class AppApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // LifecycleCallbacks skips launching the ad splash when the activity that brings the app
        // forward is one of these two splash classes.
        BaseConstant.splashActivityCls=com.valrobex.adlibrary.SplashActivity::class.java
        BaseConstant.splashAdActivityCls=com.valrobex.adlibrary.SplashActivityAD::class.java
        BaseConstant.homeActivityCls=com.valrobex.gouyu.ui.activity.HomeActivity::class.java
        ForegroundObserver.init(this)

    }
}
