/*
 * Holds the ad configuration: one nullable AdPager per screen plus an Advertisement_ block of
 * network keys. Every field is a mutable var with a default, so it can be filled by assigning
 * properties. Pages left unset stay null, so callers must null-check a page before reading its ad
 * settings.
 */
package com.valrobex.adlibrary.bean

import com.renlalio.baselibrary.AdConstants

class AdData {
    /**
     * Each *_page field stays null until assigned, which means that screen has no ad settings.
     */
    var start_page: AdPager? = null

    var home_page: AdPager? = null

    var cat_page: AdPager? = null

    var dog_page: AdPager? = null

    var zoo_page: AdPager? = null

    var exit_page: AdPager? = null

    var setting_page: AdPager? = null

    /**
     * Null until assigned, so the key defaults inside only apply once an instance is created.
     */
    var Advertisement: Advertisement_? = null

    /**
     * Each key starts from the matching AdConstants value and changes only if reassigned; the
     * first six keys and the last six serve two separate networks.
     */
    class Advertisement_ {

        var kTouTiaoAppKey: String = AdConstants.kTouTiaoAppKey //头条APPKEY
        var kTouTiaoKaiPing: String = AdConstants.kTouTiaoKaiPing //开屏广告ID
        var kTouTiaoBannerKey: String = AdConstants.kTouTiaoBannerKey //头条Banner广告ID
        var kTouTiaoChaPingKey: String = AdConstants.kTouTiaoChaPingKey //头条插屏广告ID
        var kTouTiaoJiLiKey: String = AdConstants.kTouTiaoJiLiKey //头条激励视频广告ID
        var kTouTiaoSeniorKey: String = AdConstants.kTouTiaoSeniorKey //头条原生广告

        var kGDTMobSDKAppKey: String = AdConstants.kGDTMobSDKAppKey        //广点通Key
        var kGDTMobSDKChaPingKey: String = AdConstants.kGDTMobSDKChaPingKey//广点通插屏Key
        var kGDTMobSDKKaiPingKey: String = AdConstants.kGDTMobSDKKaiPingKey//广点通开屏Key
        var kGDTMobSDKBannerKey: String = AdConstants.kGDTMobSDKBannerKey  //广点通广告Key
        var kGDTMobSDKNativeKey: String = AdConstants.kGDTMobSDKNativeKey  //广点通广告模版Key
        var kGDTMobSDKJiLiKey: String = AdConstants.kGDTMobSDKJiLiKey      //广点通激励视频广告Key
    }
}
