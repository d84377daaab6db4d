/*
 * Typed get and put helpers over the private sp_util preferences file. Each read of instance
 * builds a new SPUtil from BaseConstant.context, which stays cheap because the platform hands back
 * the same SharedPreferences object for a name. Puts use apply(), so a value is visible in memory
 * at once while disk writes happen in the background, and they return this for chaining.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.renlalio.baselibrary.BaseConstant

class SPUtil private constructor(context: Context) {

    private val sp = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    companion object {
        val instance: SPUtil
            get() = SPUtil(BaseConstant.context)

        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String?): SPUtil {
        sp.edit().putString(key, value).apply()
        return this
    }

    fun getBoolean(key: String, def: Boolean = false) = sp.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean): SPUtil {
        sp.edit().putBoolean(key, value).apply()
        return this
    }

    fun getInt(key: String, def: Int = 0) = sp.getInt(key, def)

    fun putInt(key: String, value: Int): SPUtil {
        sp.edit().putInt(key, value).apply()
        return this
    }

    fun getLong(key: String, def: Long = 0) = sp.getLong(key, def)

    fun putLong(key: String, value: Long): SPUtil {
        sp.edit().putLong(key, value).apply()
        return this
    }
}
