// Stand-in for the Umeng analytics agent: keeps and logs the values, no network.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    var pageMode: PageMode? = null
        private set

    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    fun reportError(context: Context, error: Throwable) {
        Log.e("MobclickAgent", "reportError", error)
    }
}
