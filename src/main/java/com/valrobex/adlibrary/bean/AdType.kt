/*
 * Describes one ad slot: counters, an on/off flag forced off in no-ad mode, and sources with
 * percentages parsed from underscore-separated strings.
 */
package com.valrobex.adlibrary.bean

import com.renlalio.baselibrary.BaseConstant

class AdType {
    var change_times: Int = 0
    var times: Int = 0
    var status: Boolean = false//广告开关，无广告模式下始终关闭
        get() = field && !BaseConstant.isNoAd
    private var ad_origin: String = "gdt_toutiao"//广告来源gdt_toutiao
    /**
     * Parsed on first read, so "gdt_toutiao" gives ["gdt", "toutiao"].
     */
    val adOrigin by lazy { ad_origin.split("_") }//广告来源列表
    private var ad_percent = "0_100"
    /**
     * Parsed on first read, so "0_100" gives [0, 100]; a non-numeric part throws
     * NumberFormatException.
     */
    val adPercent by lazy { ad_percent.split("_").map { it.trim().toInt() } } //广点通/头条百分比
}
