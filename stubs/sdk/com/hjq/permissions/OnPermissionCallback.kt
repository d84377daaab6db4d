// Stand-in for the XXPermissions library (com.hjq.permissions): the result callback.
package com.hjq.permissions

interface OnPermissionCallback {
    /** Some permissions were granted; all is true when every requested one was. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** Some permissions were denied; never is true when one of them may no longer be asked for. */
    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}
