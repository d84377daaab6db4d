// Stand-in for the Umeng common SDK (analytics setup): keeps and logs the values, no network.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set

    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        Log.i("UMConfigure", "init $appKey $channel $deviceType")
    }
}
