package com.torbedex.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

interface PermissionCallback {
    fun onPermission(isGranted: Boolean)
}

class PermissionUtil private constructor(private val activity: Activity) {

    // Asks for the permissions the app needs that are not granted yet.
    fun requestPermissions() {
        val missing = permissions.filter { !isGranted(activity, it) }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    companion object {
        private const val REQUEST_CODE = 100
        private val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        private fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        fun getInstance(activity: Activity?): PermissionUtil? = activity?.let { PermissionUtil(it) }

        fun hasPermissions(context: Context): Boolean = permissions.all { isGranted(context, it) }

        /**
         * Answers whether the camera may be used now; when it may not, the permission is asked for
         * so that the next try can use it.
         */
        fun requestCameraPermission(context: Context, callback: PermissionCallback) {
            val granted = isGranted(context, Manifest.permission.CAMERA)
            if (!granted && context is Activity) {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
            }
            callback.onPermission(granted)
        }
    }
}
