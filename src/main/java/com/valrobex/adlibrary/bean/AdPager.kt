/*
 * Groups the AdType settings for each ad format on one screen; every format is null when unset.
 */
package com.valrobex.adlibrary.bean

class AdPager {

    //插屏广告
    var insert_screen: AdType? = null

    //Banner广告
    var banner_screen: AdType? = null

    //开屏广告
    var spread_screen: AdType? = null

    //原生广告，未配置时使用 native_advertising
    var native_screen: AdType? = null
        get() = field ?: native_advertising

    /**
     * Read by the native_screen getter only when native_screen itself is null.
     */
    private var native_advertising: AdType? = null

    //激励视频广告
    var incentive_video: AdType? = null

    //二级插屏广告
    var self_insert_screen: AdType? = null

}
