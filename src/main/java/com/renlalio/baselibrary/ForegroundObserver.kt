package com.renlalio.baselibrary

import android.app.Application
import com.valrobex.gouyu.LifecycleCallbacks

/**
 * Registers the app's foreground/background callbacks; hideAd skips the splash ad on the next
 * return to the foreground.
 */
object ForegroundObserver {
    var hideAd: Boolean
        get() = !LifecycleCallbacks.isShowAd
        set(value) {
            LifecycleCallbacks.isShowAd = !value
        }

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }
}
