/*
 * Immutable data class that pairs a nickname with a user id and compares by value.
 */
package com.renlalio.baselibrary.bean

data class UserBean(val nickname: String, val userId: String)
