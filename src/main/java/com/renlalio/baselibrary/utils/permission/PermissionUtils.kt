/*
 * Runs a caller's action behind a permission check. If the permission, or every permission in the
 * array, is already granted, the action runs at once. Otherwise a PermissionDialog shows the
 * message, and confirming starts an XXPermissions request whose callback runs the action only on a
 * full grant. While that request is pending, a PermissionPopDialog shows the same message and
 * ForegroundObserver.hideAd is set to true. The two overloads share this flow.
 */
package com.renlalio.baselibrary.utils.permission

import android.content.Context
import android.widget.Toast
import com.feisukj.base.util.permission.PermissionPopDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.renlalio.baselibrary.ForegroundObserver

object PermissionUtils {
    fun askPermission(context: Context, msg: String, permission: String, method: ()->Unit){
        // When the permission is already granted, no dialog appears and the action runs
        // synchronously on the caller's thread.
        if (XXPermissions.isGranted(context,permission)){
            method.invoke()
        }else{
            PermissionDialog(
                context,
                confirmToDo = {
                    val dialog= PermissionPopDialog(context)
                    dialog.setMsg(msg)
                        .show()
                    ForegroundObserver.hideAd = true
                    XXPermissions.with(context)
                        .permission(permission)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (dialog.isShowing){
                                    dialog.dismiss()
                                }
                                // The action runs only when every requested permission was
                                // granted; a partial grant skips it with no toast from this
                                // callback.
                                if (all) {
                                    method.invoke()
                                }
                            }
                            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                // Both callbacks close the pop dialog first, and the isShowing
                                // check leaves an already dismissed dialog alone.
                                if (dialog.isShowing){
                                    dialog.dismiss()
                                }
                                // The toast appears whether or not the denial is permanent,
                                // because never is not read.
                                Toast.makeText(context,"缺少权限,请手动开启该权限", Toast.LENGTH_SHORT).show()
                            }
                        })
                },
                cancelToDo = {

                }).setMsg(msg)
                .show()
        }
    }
    fun askPermission(context: Context, msg: String, permissions: Array<String>, method: ()->Unit){
        // The flow matches the single-permission overload, and isGranted here requires every entry
        // of the array to be granted.
        if (XXPermissions.isGranted(context,permissions)){
            method.invoke()
        }else{
            PermissionDialog(
                context,
                confirmToDo = {
                    val dialog= PermissionPopDialog(context)
                    dialog.setMsg(msg)
                        .show()
                    ForegroundObserver.hideAd = true
                    XXPermissions.with(context)
                        .permission(permissions)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (dialog.isShowing){
                                    dialog.dismiss()
                                }
                                if (all) {
                                    method.invoke()
                                }
                            }
                            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                if (dialog.isShowing){
                                    dialog.dismiss()
                                }
                                Toast.makeText(context,"缺少权限,请手动开启该权限", Toast.LENGTH_SHORT).show()
                            }
                        })
                },
                cancelToDo = {

                }).setMsg(msg)
                .show()
        }
    }

}
