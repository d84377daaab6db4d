/*
 * Publishes the Application through static fields in onCreate, so code without a Context, such as
 * SPUtil.instance through BaseConstant.context, can reach it; reading those lateinit fields
 * earlier throws.
 */
package com.renlalio.baselibrary

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        context = this
        BaseConstant.context = this
    }

    companion object {
        lateinit var application: Application
        lateinit var context: Context

        /**
         * True while a splash screen is open.
         */
        private var fromStart = false

        fun setFromStart(fromStart: Boolean) {
            this.fromStart = fromStart
        }
    }
}
