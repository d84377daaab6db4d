/*
 * Immutable data class; equals, hashCode and copy come from its four constructor properties.
 */
package com.renlalio.baselibrary.bean

data class PayBean(
        val userId: String,
        val grade: String,
        val price: Float,
        val subject: String
)
