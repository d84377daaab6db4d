// Stand-in for the GDT (Tencent) ad SDK's global settings: only keeps the values, no network.
package com.qq.e.comm.managers.setting

object GlobalSetting {
    var convOptimize: Map<String, Boolean>? = null
        private set
    var agreeReadPrivacy: Map<String, Boolean>? = null
        private set
    var collectAppInstallStatus: Boolean = true
        private set

    fun setConvOptimizeInfo(info: Map<String, Boolean>) {
        convOptimize = info
    }

    fun setAgreeReadPrivacyInfo(info: Map<String, Boolean>) {
        agreeReadPrivacy = info
    }

    fun setEnableCollectAppInstallStatus(enable: Boolean) {
        collectAppInstallStatus = enable
    }
}
