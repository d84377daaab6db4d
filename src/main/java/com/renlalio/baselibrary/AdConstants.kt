/*
 * Holds default ad ids for the two ad SDKs called by GDT_AD and TT_AD, which look up a stored id
 * under each constant's own name and use the constant only when that stored value is missing or
 * blank.
 */
package com.renlalio.baselibrary

/**
 * Default ad ids, used until the server's config stores its own.
 */
object AdConstants {
    const val kTouTiaoAppKey = "tt_app_id"
    const val kTouTiaoKaiPing = "tt_splash_id"
    const val kTouTiaoBannerKey = "tt_banner_id"
    const val kTouTiaoChaPingKey = "tt_insert_id"
    const val kTouTiaoJiLiKey = "tt_reward_id"
    const val kTouTiaoSeniorKey = "tt_native_id"

    const val kGDTMobSDKAppKey = "gdt_app_id"
    const val kGDTMobSDKChaPingKey = "gdt_insert_id"
    const val kGDTMobSDKKaiPingKey = "gdt_splash_id"
    const val kGDTMobSDKBannerKey = "gdt_banner_id"
    const val kGDTMobSDKNativeKey = "gdt_native_id"
    const val kGDTMobSDKJiLiKey = "gdt_reward_id"
}
