/*
 * Holds the account record that Gson parses from JSON, and keeps one shared copy of it in a
 * LiveData. The JSON string is kept through SPUtil under LOGIN_INFO. The first use of the
 * companion parses it once to seed liveData. Each later updateUserInfo call stores a new string,
 * parses it again and publishes the result. A string that Gson cannot parse gives null instead of
 * an exception, so observers must handle a null bean.
 */
package com.renlalio.baselibrary.bean

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil

/**
 * Every property has a private setter, so other code can only read it; values arrive when Gson
 * fills the fields by reflection inside fromJson.
 */
class LoginBean {

    var activedays: Int = 0
        private set
    var activetime: String? = null
        private set
    var addip: String? = null
        private set
    var addplat: Int = 0
        private set
    var addtime: String? = null
        private set
    var adduuid: String? = null
        private set
    var addver: String? = null
        private set
    var amountmoney: String? = null
        private set
    var callprice: Int = 0
        private set
    var cdrcount: Int = 0
        private set
    var cdrtime: Int = 0
        private set
    var channelid: String? = null
        private set
    var chargecount: Int = 0
        private set
    var chargeold: Int = 0
        private set
    var charm: Int = 0
        private set
    var checkpass: String? = null
        private set
    var concern: Int = 0
        private set
    var concerned: Int = 0
        private set
    var credit: Int = 0
        private set
    var forbidreason: String? = null
        private set
    var forbidtime: String? = null
        private set
    var gifts: String? = null
        private set
    var goldcoin: Int = 0
        private set
    var id: Long = 0
        private set
    var invitation: Int = 0
        private set
    var isforbid: Int = 0
        private set
    var lastip: String? = null
        private set
    var lastplat: String? = null
        private set
    var lasttime: String? = null
        private set
    var lastuuid: String? = null
        private set
    var lastver: String? = null
        private set
    var logincount: Int = 0
        private set
    var medals: String? = null
        private set
    var mobile: String? = null
        private set
    var nickname: String? = null
        private set
    var noticeid: Int = 0
        private set
    var now: String? = null
        private set
    var offlinemsg: Int = 0
        private set
    var openid: String? = null
        private set
    var partner: String? = null
        private set
    var partnerlevel: Int = 0
        private set
    var partnertime: String? = null
        private set
    var password: String? = null
        private set
    var report: Int = 0
        private set
    var rich: Int = 0
        private set
    var smallcash: Int = 0
        private set
    var star: Int = 0
        private set
    var tv: Int = 0
        private set
    var tvreceivecall: Int = 0
        private set
    var type: Int = 0
        private set
    var unique: String? = null
        private set
    var usertype: Int = 0
        private set
    var uuidfirst: String? = null
        private set
    var videoprice: Int = 0
        private set
    var view: Int = 0
        private set
    /**
     * A value above zero turns on BaseConstant.isNoAd in refreshUserInfo.
     */
    var vip: Int = 0
        private set
    var vipexpiretime: String? = null
        private set
    var virginid: Int = 0
        private set

    companion object {
        const val LOGIN_INFO = "login_info_key"

        //本页User相关
        val liveData = MutableLiveData(
                try {
                    // Runs once, when the companion is first touched, and a failed parse seeds the
                    // LiveData with null; unlike refreshUserInfo, this path leaves
                    // BaseConstant.isNoAd unchanged.
                    Gson().fromJson(SPUtil.instance.getString(LOGIN_INFO), LoginBean::class.java)
                } catch (e: Exception) {
                    null
                }
        )

        /**
         * Reads the stored JSON again instead of taking a string argument, so the published bean
         * matches what was last stored.
         */
        private fun refreshUserInfo(): LoginBean? {
            val bean = try {
                Gson().fromJson(
                        SPUtil.instance.getString(LOGIN_INFO),
                        LoginBean::class.java
                )
            } catch (e: Exception) {
                null
            }
            // Uses setValue, which LiveData only allows on the main thread, so updateUserInfo must
            // be called there.
            liveData.value = bean
            // Example: vip = 2 gives true; vip = 0 or a null bean gives false.
            BaseConstant.isNoAd = (bean != null) && (bean.vip > 0)
            return bean
        }


        /**
         * 通知更新用户信息
         */
        fun updateUserInfo(str: String) {
            // The string is stored before the refresh even if it is not valid JSON, and in that
            // case refreshUserInfo publishes null.
            SPUtil.instance.putString(
                    LOGIN_INFO, str
            )
            refreshUserInfo()
        }
    }
}
