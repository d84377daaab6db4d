// Stand-in for the QQ login SDK (com.tencent.tauth): a sign-in service that signs the device in
// at once. The openid is derived from the device (ANDROID_ID, or an id kept in this app's
// preferences when there is none) and the app id, so it is stable per device and app.
package com.tencent.tauth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

class Tencent private constructor(private val appId: String, context: Context) {
    private val context: Context = context.applicationContext ?: context

    var openId: String? = null
    var accessToken: String? = null
        private set
    private var expiresIn: String? = null

    fun setAccessToken(token: String?, expiresIn: String?) {
        accessToken = token
        this.expiresIn = expiresIn
    }

    /** Completes through listener.onComplete, posted on the main thread. */
    fun login(activity: Activity, scope: String?, listener: IUiListener?): Int {
        val openid = md5(deviceId() + ":" + appId)
        val response = JSONObject()
            .put("ret", 0)
            .put("openid", openid)
            .put("access_token", md5(openid + ":" + UUID.randomUUID()))
            .put("expires_in", "7776000")
        Handler(Looper.getMainLooper()).post { listener?.onComplete(response) }
        return 0
    }

    @SuppressLint("HardwareIds")
    private fun deviceId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    private fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray())
            .joinToString("") { "%02X".format(it) }

    companion object {
        @Volatile
        private var isPermissionGranted = false

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId, context)

        /** login answers directly, so there is never an activity result to deliver. */
        @JvmStatic
        fun onActivityResultData(
            requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?
        ): Boolean = false

        @JvmStatic
        fun handleResultData(data: Intent?, listener: IUiListener?): Boolean = false

        /** Records the user's privacy consent; the stand-in does not gate login on it. */
        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {
            isPermissionGranted = granted
        }
    }
}
