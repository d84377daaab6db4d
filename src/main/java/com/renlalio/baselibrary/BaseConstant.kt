/*
 * Process-wide mutable settings; context must be set, as BaseApplication.onCreate does, before
 * SPUtil.instance is read.
 */
package com.renlalio.baselibrary

import android.content.Context

object BaseConstant {
    lateinit var context: Context

    var channel: String = "official"

    var splashActivityCls: Class<*>? = null
    var splashAdActivityCls: Class<*>? = null
    var homeActivityCls: Class<*>? = null

    /**
     * 会员无广告
     */
    var isNoAd: Boolean = false
}
