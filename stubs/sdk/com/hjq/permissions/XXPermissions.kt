// Stand-in for the XXPermissions library (com.hjq.permissions): checks through
// ContextCompat.checkSelfPermission and asks through Android's own permission request, whose
// answer a headless fragment receives and hands to the callback.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class XXPermissions private constructor(private val context: Context) {
    private val permissions = ArrayList<String>()

    fun permission(permission: String): XXPermissions {
        permissions.add(permission)
        return this
    }

    fun permission(permissions: Array<String>): XXPermissions {
        this.permissions.addAll(permissions)
        return this
    }

    /**
     * Answers at once when everything is already granted; otherwise asks the system (through
     * ActivityCompat.requestPermissions on the context's activity) and answers when it replies.
     */
    fun request(callback: OnPermissionCallback) {
        // Unlike the real XXPermissions, special permissions such as overlay or all-files access
        // are not sent to their settings pages. Every permission here goes through the one runtime
        // request.
        val requested = permissions.distinct()
        if (isGranted(context, requested.toTypedArray())) {
            callback.onGranted(requested.toMutableList(), true)
            return
        }
        val activity = findActivity(context) as? FragmentActivity
            ?: throw IllegalArgumentException("XXPermissions needs a FragmentActivity context")
        val fragment = PermissionFragment()
        fragment.permissions = requested.toTypedArray()
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, PermissionFragment.TAG)
            .commitNowAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun with(context: Context): XXPermissions = XXPermissions(context)

        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>): Boolean =
            permissions.all { isGranted(context, it) }

        private fun findActivity(context: Context): Activity? {
            var c: Context? = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }
}

/** Headless fragment: makes one permission request, reports the answer, then removes itself. */
class PermissionFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var callback: OnPermissionCallback? = null

    private val launcher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val activity = requireActivity()
            val granted = permissions.filter { result[it] == true }.toMutableList()
            val denied = permissions.filter { result[it] != true }.toMutableList()
            val cb = callback
            callback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (granted.isNotEmpty()) cb?.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                val never = denied.any {
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }
                cb?.onDenied(denied, never)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) {
            // Recreated after the activity was destroyed: nobody is waiting for an answer.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        launcher.launch(permissions)
    }

    companion object {
        const val TAG = "com.hjq.permissions.PermissionFragment"
    }
}
