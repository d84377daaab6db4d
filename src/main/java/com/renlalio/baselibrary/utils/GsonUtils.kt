/*
 * Parses JSON into cls with one shared Gson instance; malformed JSON throws to the caller.
 */
package com.renlalio.baselibrary.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    fun <T> parseObject(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)
}
