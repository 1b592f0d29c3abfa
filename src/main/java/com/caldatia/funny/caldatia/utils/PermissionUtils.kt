package com.caldatia.funny.caldatia.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * The runtime permissions the screens need. Each check returns whether all of its permissions
 * are granted, and asks for the missing ones (the answer comes to the activity's
 * onRequestPermissionsResult with the check's request code).
 */
object PermissionUtils {
    private const val REQUEST_CODE = 2001
    const val cameraRequestCode = 2002
    const val albumRequestCode = 2003

    /** Shared storage; from Android 13 the system pickers hand files over without it, and it is never granted. */
    private val STORAGE = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyArray()

    /** The request code of [hasPermission]. */
    fun requestCode() = REQUEST_CODE

    /** Camera, microphone and storage: what calls, lives, recording and file sending need. */
    fun hasPermission(activity: Activity): Boolean =
        check(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) + STORAGE, REQUEST_CODE)

    /** The camera, and storage for the photo it takes. */
    fun checkCameraPermission(activity: Activity): Boolean =
        check(activity, arrayOf(Manifest.permission.CAMERA) + STORAGE, cameraRequestCode)

    fun checkStoragePermission(activity: Activity): Boolean = check(activity, STORAGE, albumRequestCode)

    private fun check(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return false
    }
}
